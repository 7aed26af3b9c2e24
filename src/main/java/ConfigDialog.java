/*
 * Edits the mail settings kept in datafiles/config.dat under the working directory. The
 * constructor builds fixed-position controls and fills them from the file, creating an empty file
 * when the file cannot be opened. It then shows the dialog modally, so construction returns only
 * after the dialog is hidden or disposed. Each file line is a four-letter key, one separator
 * character and a value. parseConfigLine reads exactly the format the Apply handler writes, with
 * the password passed through QETools.encrypt on save and QETools.decrypt on load.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class ConfigDialog extends JDialog {
  private JLabel m_hostLbl;
  private JLabel m_userLbl;
  private JLabel m_passLbl;
  private JLabel m_dfltToLbl;
  private JLabel m_dfltFromLbl;
  private JCheckBox m_authReqCB;
  private JTextField m_hostTF;
  private JTextField m_userTF;
  private JPasswordField m_passPF;
  private JTextField m_dfltToTF;
  private JTextField m_dfltFromTF;
  private JSeparator jSeparator1;
  private JButton m_applyBtn;
  private JButton m_closeBtn;
  private JPanel contentPane;
  /**
   * Used only to place this dialog relative to its owner in initializeComponent.
   */
  private Frame m_parent;

  /**
   * Order matters: the components must exist before postInitialization writes loaded values into
   * them. Because initializeComponent marks the dialog modal, setVisible(true) blocks here until
   * Close hides it or the window is closed.
   */
  public ConfigDialog(Frame parent) {
    super(parent);
    m_parent = parent;
    initializeComponent();
    postInitialization();
    setVisible(true);
  }

  private void initializeComponent() {
    m_hostLbl         = new JLabel();
    m_userLbl         = new JLabel();
    m_passLbl         = new JLabel();
    m_dfltToLbl       = new JLabel();
    m_dfltFromLbl     = new JLabel();
    m_authReqCB       = new JCheckBox();
    m_hostTF          = new JTextField();
    m_userTF          = new JTextField();
    m_passPF          = new JPasswordField();
    m_dfltToTF        = new JTextField();
    m_dfltFromTF      = new JTextField();
    jSeparator1       = new JSeparator();
    m_applyBtn         = new JButton();
    m_closeBtn        = new JButton();
    contentPane       = (JPanel) getContentPane();

    //
    // m_hostLbl
    //
    m_hostLbl.setText("Host");

    //
    // m_userLbl
    //
    m_userLbl.setText("Username");

    //
    // m_passLbl
    //
    m_passLbl.setText("Password");

    //
    // m_dfltToLbl
    //
    m_dfltToLbl.setText("Default To");

    //
    // m_dfltFromLbl
    //
    m_dfltFromLbl.setText("Default From");

    //
    // m_authReqCB
    //
    m_authReqCB.setText("Authentication Required");
    m_authReqCB.setToolTipText("Check if email server requires authentication.");
    // Starts unchecked to match the disabled username and password fields below; a loaded auth:yes
    // line later checks it, and the listener then enables those fields.
    m_authReqCB.setSelected(false);
    m_authReqCB.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        m_authReqCB_itemStateChanged(e);
      }
    });

    //
    // m_hostTF
    //
    m_hostTF.setToolTipText("Enter email server outgoing host address");

    //
    // m_userTF
    //
    m_userTF.setToolTipText("Enter username if authentication is required.");
    m_userTF.setEnabled(false);

    //
    // m_passPF
    //
    m_passPF.setToolTipText("Enter password if authentication is required.");
    m_passPF.setEnabled(false);

    //
    // m_dfltToTF
    //
    m_dfltToTF.setToolTipText("Default \"To\" email address");

    //
    // m_dfltFromTF
    //
    m_dfltFromTF.setToolTipText("Default \"From\" email address");

    //
    // m_applyBtn
    //
    m_applyBtn.setText("Apply");
    m_applyBtn.setToolTipText("Click to save changes.");
    m_applyBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_applyBtn_actionPerformed(e);
      }
    });

    //
    // m_closeBtn
    //
    m_closeBtn.setText("Close");
    m_closeBtn.setToolTipText("Click to close Config Dialog");
    m_closeBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_closeBtn_actionPerformed(e);
      }
    });

    //
    // contentPane
    //
    contentPane.setLayout(null);
    // With a null layout, each component keeps exactly these pixel bounds; each label sits at x 14
    // to 16 on the same row as its field at x 144, e.g. Host at y 13 beside its field at y 11.
    addComponent(contentPane, m_hostLbl, 16,13,120,18);
    addComponent(contentPane, m_userLbl, 15,72,121,18);
    addComponent(contentPane, m_passLbl, 16,100,123,18);
    addComponent(contentPane, m_dfltToLbl, 14,147,124,18);
    addComponent(contentPane, m_dfltFromLbl, 14,176,124,18);
    addComponent(contentPane, m_authReqCB, 142,43,148,24);
    addComponent(contentPane, m_hostTF, 144,11,190,22);
    addComponent(contentPane, m_userTF, 144,69,190,22);
    addComponent(contentPane, m_passPF, 144,99,190,22);
    addComponent(contentPane, m_dfltToTF, 144,146,190,22);
    addComponent(contentPane, m_dfltFromTF, 144,175,190,22);
    addComponent(contentPane, jSeparator1, 12,131,325,14);
    addComponent(contentPane, m_applyBtn, 348,4,83,28);
    addComponent(contentPane, m_closeBtn, 348,37,83,28);

    // Offsets the dialog 50 pixels right and down from the owner frame, or uses (125,100) when the
    // owner is null.
    Point p = QETools.getNewLocation(m_parent);
    setTitle("QuickEmail Options");
    setLocation(p);

    setSize(new Dimension(447, 243));
    // Closing the window disposes the dialog, while the Close button only hides it.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setModal(true);
    setResizable(false);
  }

  /**
   * Bounds are set here because the container has no layout manager to size the component.
   */
  private void addComponent(Container areaPane, Component component,
      int x,int y,int width,int height) {
        component.setBounds(x,y,width,height);
        areaPane.add(component);
      }

  /**
   * If the file cannot be opened, an empty one is created and reopened; if that also fails, the
   * reader stays null and the fields keep their defaults.
   */
  private void postInitialization() {
    LineNumberReader configDat = getFileReader("config.dat");
    if (configDat == null)
      configDat = createDatFile();
    loadDatFileToScreen( configDat );
  }

  /**
   * Resolves filename under ./datafiles with the platform separator. Any failure is logged and
   * null is returned, so callers must check for null.
   */
  private LineNumberReader getFileReader(String filename) {
     LineNumberReader f = null;
     try {
       String sep = System.getProperty("file.separator");
       String filespec = "."+sep+"datafiles"+sep+filename;
       f = new LineNumberReader( new FileReader(filespec) );
    } catch (Exception e) {
      System.err.println("Failed to open file " + filename);
      System.err.println(e.getMessage());
    }

    return f;
  }

  /**
   * Creates or truncates config.dat as an empty file, then reopens it for reading; if the
   * datafiles directory is missing, the write fails and the returned reader is null.
   */
  private LineNumberReader createDatFile() {
    String filespec="";
    FileWriter out=null;
    try {
      String sep = System.getProperty("file.separator");
      filespec = "."+sep+"datafiles" + sep + "config.dat";
      out = new FileWriter(filespec);
      out.close();
    } catch (Exception e) {
      System.err.println("Failed to write file " + filespec);
      System.err.println(e.getMessage());
      out = null;
    }
    return getFileReader("config.dat");
  }

  /**
   * Null means no file could be opened, so nothing is loaded. The try-with-resources closes the
   * reader after the last line or after a read error, which is logged together with the last line
   * read.
   */
  private void loadDatFileToScreen(LineNumberReader f) {
    if (f==null) return;
    String newline = "";
    try (f) {
      newline = f.readLine();
      while (newline != null) {
        parseConfigLine(newline);
        newline = f.readLine();
      }
    } catch (Exception e) {
      System.out.println("Error reading config.dat: " + e.getMessage());
      System.out.println("Last new line: " + newline);
    }
  }

  /**
   * Parse config.dat file into portions.
   * Assumes colon is used to separate key and value.
   * Format: key:value
   * @param newline String representing one line of the config.dat file.
   */
  private void parseConfigLine(String newline) {
    // A line shorter than five characters cannot hold a four-letter key plus a separator, so it is
    // ignored.
    if (newline.length()<5) return;
    String key;
    String value;
    // The key is the first four characters, and the fifth is skipped without checking that it is a
    // colon; e.g. "host: mail " gives key "host" and value "mail", while "auth:" gives an empty
    // value.
    key = newline.substring(0,4);
    value ="";
    if (newline.length()>5)
      value = newline.substring(5).trim();

    // Unknown keys are ignored, and a repeated key overwrites the earlier value because lines are
    // applied in file order.
    if (key.compareTo("host")==0)
      m_hostTF.setText(value);
    else if (key.compareTo("user")==0)
      m_userTF.setText(value);
    else if (key.compareTo("pass")==0) {
      // decrypt returns its input unchanged when decryption fails, so an undecodable value is
      // shown as stored.
      String pwd = QETools.decrypt(value);
      m_passPF.setText(pwd);
    }
    else if (key.compareTo("dffr")==0)
      m_dfltFromTF.setText(value);
    else if (key.compareTo("dfto")==0)
      m_dfltToTF.setText(value);
    else if (key.compareTo("auth")==0) {
      // Only "yes" checks the box; any other value leaves it as it is, which is unchecked in a
      // freshly built dialog.
      if (value.compareTo("yes")==0)
        m_authReqCB.setSelected(true);
    }
  }//parseConfigLine

  /**
   * Disabled fields still keep their text, and Apply still saves that text.
   */
  private void m_authReqCB_itemStateChanged(ItemEvent e) {
    if (e.getStateChange()== ItemEvent.SELECTED) {
      m_userTF.setEnabled(true);
      m_passPF.setEnabled(true);
    } else {
      m_userTF.setEnabled(false);
      m_passPF.setEnabled(false);
    }
  }

  /**
   * Rewrites the whole file in the order host, user, pass, dffr, dfto, auth. Each entry is
   * key:value followed by the platform line separator, which matches what parseConfigLine reads
   * back. Text values are trimmed; the password is encrypted and not trimmed.
   */
  private void m_applyBtn_actionPerformed(ActionEvent e) {
    boolean success = true;
    FileWriter out = null;

    try {
      String sep = System.getProperty("file.separator");
      String newline = System.getProperty("line.separator");
      String filespec = "."+sep+"datafiles"+sep+"config.dat";
      out = new FileWriter(filespec);
      String value = "";

      value = "host:" + m_hostTF.getText().trim() +newline;
      out.write(value,0, value.length());

      value = "user:" + m_userTF.getText().trim() +newline;
      out.write(value,0, value.length());

      String pwd = QETools.encrypt( String.copyValueOf(m_passPF.getPassword()) );
      value = "pass:" + pwd + newline;
      out.write(value,0, value.length());

      value = "dffr:" + m_dfltFromTF.getText().trim() +newline;
      out.write(value,0, value.length());

      value = "dfto:" + m_dfltToTF.getText().trim() +newline;
      out.write(value,0, value.length());

      if (m_authReqCB.isSelected()) {
        value ="auth:yes" + newline;
      } else {
        value = "auth:no" + newline;
      }
      out.write(value,0, value.length());

      out.close();
    } catch (Exception ex) {
      // Closes the writer on failure, and ignores errors from that close so the original failure
      // is the one reported.
      try { if (out != null) out.close(); } catch (Exception closeEx) {}
      System.err.println("Failed to save config to file.");
      System.err.println(ex.getMessage());
      success = false;
    }

    // Passing this selects the Dialog overload, so the message box opens offset from this dialog
    // and blocks until dismissed.
    if (success)
      QETools.msg("Changes have been saved", this);
    else
      QETools.msg("Failed to save config to file.", this);

  }

  /**
   * Only hides the dialog, which ends the blocking setVisible call in the constructor; disposal
   * happens only when the window itself is closed.
   */
  private void m_closeBtn_actionPerformed(ActionEvent e) {
    this.setVisible(false);
  }
}
