/*
 * Shows a modal text box with Ok and Cancel buttons and records which one closed it. Callers set
 * the mode with setType and the text with setData, then make the dialog visible. That call blocks
 * until a button hides the dialog, after which callers read getAnswer and getInput. Only INPUT
 * mode leaves the text editable; every other mode shows it read-only.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MsgDialog extends JDialog {
  /**
   * MESSAGE and CANCEL share 0, and QUESTION and OK share 1, so mode values and answer values must
   * not be compared with each other.
   */
  public static final int MESSAGE = 0;
  public static final int QUESTION = 1;
  public static final int INPUT = 3;
  public static final int CANCEL = 0;
  public static final int OK = 1;

  private Frame m_parent;
  private Dialog m_parentDlg;
  private JTextArea m_msgTA;
  private JScrollPane jScrollPane1;
  private JButton m_okBtn;
  private JButton m_cancelBtn;
  private JPanel contentPane;
  /**
   * Stays null, and m_answer stays 0 (CANCEL), if the window is closed without pressing either
   * button.
   */
  private String m_input;
  private int m_answer;
  private int m_modeType;

  /**
   * The parent fields are set before initializeComponent because it uses them to choose where to
   * place the dialog.
   */
  public MsgDialog(Frame parent) {
    super(parent);
    m_parent = parent;
    m_parentDlg = null;
    initializeComponent();
    postInitialize();
  }

  public MsgDialog(Dialog parentDialog) {
    super(parentDialog);
    m_parentDlg = parentDialog;
    m_parent = null;
    initializeComponent();
    postInitialize();
  }

  private void initializeComponent() {
    m_msgTA      = new JTextArea();
    m_msgTA.setLineWrap(true);
    m_msgTA.setWrapStyleWord(true);
    // Disabled text keeps this color, so read-only messages stay readable.
    m_msgTA.setDisabledTextColor(Color.BLACK);
    jScrollPane1 = new JScrollPane();
    m_okBtn      = new JButton();
    m_cancelBtn  = new JButton();
    contentPane  = (JPanel) getContentPane();

    //
    // jScrollPane1
    //
    jScrollPane1.setViewportView(m_msgTA);

    //
    // m_okBtn
    //
    m_okBtn.setText("Ok");
    m_okBtn.setToolTipText("Accept and close dialog");
    m_okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_okBtn_actionPerformed(e);
      }
    });

    //
    // m_cancelBtn
    //
    m_cancelBtn.setText("Cancel");
    m_cancelBtn.setToolTipText("Close dialog");
    m_cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_cancelBtn_actionPerformed(e);
      }
    });


    //
    // contentPane
    //
    contentPane.setLayout(null);
    addComponent(contentPane, jScrollPane1, 5,6,370,90);
    addComponent(contentPane, m_okBtn, 85,105,83,28);
    addComponent(contentPane, m_cancelBtn, 218,105,83,28);

    // A dialog built with a frame uses the frame overload, otherwise the dialog overload; either
    // returns (125,100) for a null parent.
    Point p;
    if (m_parent==null)
      p = QETools.getNewLocation(m_parentDlg);
    else
      p = QETools.getNewLocation(m_parent);
    setLocation( p );

    setTitle("Info Exchange");
    setSize(new Dimension(389, 171));
    setModal(true);
    setResizable(false);
  }

  private void postInitialize() {
    setType( MsgDialog.MESSAGE );
  }


  private void addComponent(Container areaPane, Component component,
      int x,int y,int width,int height) {
        component.setBounds(x,y,width,height);
        areaPane.add(component);
      }

  private void m_okBtn_actionPerformed(ActionEvent e) {
    m_answer = MsgDialog.OK;
    // Both buttons capture the text, so the caller gets any edits in INPUT mode and the shown text
    // otherwise.
    m_input = m_msgTA.getText();
    this.setVisible(false);
  }

  private void m_cancelBtn_actionPerformed(ActionEvent e) {
    m_answer = MsgDialog.CANCEL;
    m_input = m_msgTA.getText();
    this.setVisible(false);
  }

  public int getAnswer() {
    return m_answer;
  }

  public String getInput() {
    return m_input;
  }

  /**
   * Unknown type values fall through to default and make the text read-only.
   */
  public void setType(int type) {
    m_modeType = type;
    switch (m_modeType) {
      case MsgDialog.INPUT:
        m_msgTA.setEnabled(true);
        break;

      case MsgDialog.MESSAGE:
      case MsgDialog.QUESTION:
      default:
        m_msgTA.setEnabled(false);
        break;
    }
  }

  /**
   * A null string clears the text area.
   */
  public void setData(String s) {
    if (s==null)
        m_msgTA.setText("");
    else m_msgTA.setText( s );
  }
}
