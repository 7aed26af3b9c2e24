import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class QuickEmailFrame extends JFrame {
    final boolean DEBUG_FLAG = true;

    /*****************************
     * Class members
     *
     ****************************/
    // from label
    private JLabel m_fromLbl;

    // to label
    private JLabel m_toLbl;

    // subject label
    private JLabel m_subjLbl;

    // from text field
    private JTextField m_fromTF;

    // to text field
    private JTextField m_toTF;

    // subject text field
    private JTextField m_subjTF;

    // body text area
    private JTextArea m_bodyTA;

    // single scroll pane (for body text area)
    private JScrollPane jScrollPane1;

    // send button
    private JButton m_sendBtn;

    // close button
    private JButton m_closeBtn;

    // options button
    private JButton m_optionsBtn;

    // the content pane
    private JPanel contentPane;

    // SMTP mail host
    private String m_host;

    // SMTP auth required (or not)
    private boolean m_authReq;

    // user
    private String m_user;

    // plain-text password after decryption
    private JPasswordField m_password;

    /*****************************
     * constructor
     *
     ****************************/
    public QuickEmailFrame() {
	//---------------------------
	// call designer generated
	// source within method below
	//---------------------------
        initializeComponent();

	//----------------------------------
	// perform non-designer actions here
	//----------------------------------
        postInitialization();

	//-------------------------------------------
        // setting Visible (show) must be last
	//-------------------------------------------
        setVisible(true);
    }


    //----------------------------------------
    /**
     * Designer generated
     *
     */
    //----------------------------------------
    private void initializeComponent() {
        m_fromLbl = new JLabel();
        m_toLbl = new JLabel();
        m_subjLbl = new JLabel();
        m_fromTF = new JTextField();
        m_toTF = new JTextField();
        m_subjTF = new JTextField();
        m_bodyTA = new JTextArea();
        jScrollPane1 = new JScrollPane();
        m_sendBtn = new JButton();
        m_closeBtn = new JButton();
        m_optionsBtn = new JButton();
        contentPane = (JPanel)getContentPane();
        m_password = new JPasswordField();

        //
        // m_fromLbl
        //
        m_fromLbl.setText("From");
        m_fromLbl.setToolTipText("Enter From email address");
        //
        // m_toLbl
        //
        m_toLbl.setText("To");
        m_toLbl.setToolTipText("Enter To email address");
        //
        // m_subjLbl
        //
        m_subjLbl.setText("Subject");
        m_subjLbl.setToolTipText("Enter email subject.");
        //
        // m_fromTF
        //
        m_fromTF.setToolTipText("Enter from address. See Options to set a default.");
        //
        // m_toTF
        //
        m_toTF.setToolTipText("Enter To address. See Options to set a default.");
        //
        // m_subjTF
        //
        m_subjTF.setToolTipText("Enter email subject.");
        //
        // m_bodyTA
        //
        m_bodyTA.setToolTipText("Enter email body.");
        m_bodyTA.setLineWrap(true);
        m_bodyTA.setWrapStyleWord(true);
        //
        // jScrollPane1
        //
        jScrollPane1.setViewportView(m_bodyTA);
        //
        // m_sendBtn
        //
        m_sendBtn.setText("Send");
        m_sendBtn.setToolTipText("Click to send email");
        m_sendBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_sendBtn_actionPerformed(e);
            }
        });
        //
        // m_closeBtn
        //
        m_closeBtn.setText("Close");
        m_closeBtn.setToolTipText("Click to close QuickEmail.");
        m_closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_closeBtn_actionPerformed(e);
            }
        });
        //
        // m_optionsBtn
        //
        m_optionsBtn.setText("Options...");
        m_optionsBtn.setToolTipText("Click to display Options dialog.");
        m_optionsBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_optionsBtn_actionPerformed(e);
            }
        });

        //
        // contentPane
        //
        contentPane.setLayout(null);
        addComponent(contentPane, m_fromLbl, 10,10,60,20);
        addComponent(contentPane, m_toLbl, 10,35,60,20);
        addComponent(contentPane, m_subjLbl, 10,60,60,20);
        addComponent(contentPane, m_fromTF, 70,10,200,20);
        addComponent(contentPane, m_toTF, 70,35,200,20);
        addComponent(contentPane, m_subjTF, 70,60,200,20);
        // The body spans y 90 to 507, leaving room for the Send button at y 526.
        addComponent(contentPane, jScrollPane1, 10,90,499,417);
        addComponent(contentPane, m_sendBtn, 219,526,83,28);
        addComponent(contentPane, m_closeBtn, 426,10,83,28);
        addComponent(contentPane, m_optionsBtn, 426,50,83,28);
        //
        // QuickEmailFrame
        //
        setTitle("QuickEmail");
        setLocation(new Point(0, 0));
        setSize(new Dimension(525, 600));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
    }


    /**
      * Add Component Without a Layout Manager (Absolute Positioning)
      *
      */
    private void addComponent(Container container,Component c,int x,int y,int width,int height) {
      c.setBounds(x,y,width,height);
      container.add(c);
    }


    //----------------------------------------
    /**
     * All modifications from designer go here
     *
     */
    //----------------------------------------
    private void postInitialization() {

	
	// Get file reader for config.dat
	LineNumberReader reader = getFileReader("config.dat");

	// if no file exists, create it
	if(reader == null) {
	    // If the datafiles directory is missing, creation fails and this is null again. Loading
	    // then returns at once and the fields stay empty.
	    reader = createDatFile();
        }

	// load config data
	loadDatFileToScreen(reader);

	// warn if the user name picked up a line separator
	if( m_user != null && m_user.contains( System.getProperty( "line.separator" ) ) ) {
	    System.out.println("");
	    System.out.println("User string contains a line feed character!");
	    System.out.println("");
	}

    }


    //---------------------------------------------
    /**
     * Attempts to open a file in the datafiles
     * directory and return its associated
     * file reader.
     *
     * File path is assumed to be relative
     * to working dir.
     *
     * @return  success=reference to LineNumberReader
     *          failure=null
     */
    //---------------------------------------------
    private LineNumberReader getFileReader( String filename ) {
	LineNumberReader reader = null;

	try {
	    String sep = System.getProperty("file.separator");
	    String filePath = "." + sep + "datafiles" + sep + filename;
	    // The path is ./datafiles/<name>, resolved against the working directory. Any failure,
	    // including a missing file, gives null instead of throwing.
	    reader = new LineNumberReader(new FileReader(filePath));
	}
	catch ( Exception e ) {
	    System.err.println("Failed to open file " + filename);
	    System.err.println( e.getMessage() );
	}
	
	// return result
	return reader;
    }



    //---------------------------------------------
    /**
     * Creates a .dat file and then returns a
     * handle to it.
     *
     */
    //---------------------------------------------
    private LineNumberReader createDatFile() {
	String filePath = "";

	try {
	    // open for write
	    String sep = System.getProperty("file.separator");
	    filePath = "." + sep + "datafiles" + sep + "config.dat";
	    // FileWriter creates an empty file. Reading it yields no lines, so no field is set.
	    FileWriter fWriter = new FileWriter(filePath);
	    // close it now
	    fWriter.close();
	}
	catch ( Exception e ) {
	    System.err.println("Failed to write file " + filePath);
	    System.err.println( e.getMessage() );
	}

	// return handle to open file
	return getFileReader("config.dat");
    }



    //-------------------------------------------
    /**
     *  Loop through config.dat reading and
     *  parsing values. Load these values into
     *  screen fields.
     *  
     */
    //-------------------------------------------
    private void loadDatFileToScreen(LineNumberReader reader) {
	if(reader == null)
	    return;
	
	String s = "";
	try(reader){
	    // read 1st line
	    s=reader.readLine();

	    // DO UNTIL EOF
	    while(s != null) {
		//***********************
		// Parse s for the
		// following cases:
		//***********************
		// host = mail.smtp.host
		// user = mail.smtp.user
		// pass = encrypted password
		// dffr = default from address
		// dfto = default to address
		// auth = authentication required
		//
		parseConfigLine(s);

		//*******************************
		// read next line
		//*******************************
		s = reader.readLine();
	    }
	    
	}catch(Exception e){
	    // Catches ALL Exceptions
	    System.out.println("Error reading config.dat: " + e);
	    System.out.println("Last new line: " + s);
	    e.printStackTrace();
	}
    }// end load method



    //------------------------------------------------
    /**
     * Parses line from config.dat and stores any
     * data found into class vars.
     *
     * @param s  a line read from config.dat
     *
     */
    //------------------------------------------------
    private void parseConfigLine(String s) {
	// return if s doesnt follow format: "xxxx = data"
	if( s.length()  < 5 ) {
	    return;
	}

	//********************
	// Parse s
	//********************
	String key = s.substring(0,4);
	String data="";

	// data string
	if( s.length() > 5 )
	    data = s.substring( 5 ).trim();

	//****************
	// look for cases

	// HOST
	if( key.compareTo("host") == 0 ) {
	    m_host = data;
	}

	// USER
	else if( key.compareTo("user") == 0 ) {
	    m_user = data;
	}

	// PASSWORD
	else if( key.compareTo("pass") == 0 ) {
	    // decrypt data into plain-text password
	    String pwd = QETools.decrypt(data);

	    // save pwd to JPasswordField
	    // so we can get it back when we
	    // send email
	    m_password.setText(pwd);
	}
	// default from address
	else if( key.compareTo("dffr") == 0 ) {
	    m_fromTF.setText( data );
	}
	// default to address
	else if( key.compareTo("dfto") == 0 ) {
	    m_toTF.setText( data );
	}
	// auth required ?
	else if( key.compareTo("auth") == 0 ) {
	    // Only the exact value "yes" sets the flag; any other value clears it, also on reload.
	    m_authReq = data.compareTo("yes") == 0;
	}



    }// end parseConfigLine



    //----------------------------------------------
    /**
     * Gather email data and send it
     *
     */
    //----------------------------------------------
    private void m_sendBtn_actionPerformed(ActionEvent e) {

	//
	// BUILD EMAIL
	//
	try {

	    //---------------------
	    // build a mail session
	    //---------------------
	    Properties p = System.getProperties();
	    // Properties.setProperty rejects a null value, so if config.dat had no host line this
	    // throws NullPointerException. That is caught below and reported as a send failure.
	    p.setProperty( "mail.smtp.host", m_host);
	    p.setProperty( "mail.smtp.from", m_fromTF.getText() );
	    p.setProperty( "mail.smtp.auth", String.valueOf(m_authReq));
	    p.setProperty( "mail.smtp.ehlo", "true");
	    // Both timeouts are in milliseconds, giving five seconds to connect and five seconds per
	    // socket read.
	    p.setProperty( "mail.smtp.connectiontimeout", "5000");
	    p.setProperty( "mail.smtp.timeout", "5000");

	    // allow 8-bit MIME bodies
	    p.setProperty( "mail.smtp.allow8bitmime", "true");
	    Session session;

	    //-------------------------------------------
	    // if authentication required, must add auth
	    // info to session
	    //-------------------------------------------
	    if(m_authReq) {

		// get plain-text from JPasswordField first
		char[] passChars = m_password.getPassword();
		String password = new String( passChars );

		// create session with authetication data
		session = Session.getInstance(
		    p,
		    new QEAuthenticator(m_user, password)
		);
	    }
	    else {
		session = Session.getInstance(p);
	    }

	    // Debug mode prints the SMTP conversation to standard output on every send.
	    session.setDebug(true);
	    MimeMessage m;
	    m = new MimeMessage(session);

	    //--------------------------
	    // set from, to, subject
	    // and body text ( ie. data )
	    //--------------------------
	    m.setFrom( new InternetAddress( m_fromTF.getText(), false ) );
	    // The To text is parsed as a comma-separated address list. Unparsable text throws and ends
	    // up in the failure branch.
	    m.addRecipients( Message.RecipientType.TO, m_toTF.getText());
	    m.setSubject( m_subjTF.getText() );
	    m.setText( m_bodyTA.getText() );

	    // look up the smtp transport, then send
	    session.getTransport("smtp");
	    // Transport.send opens its own transport from the message's session, so the lookup above
	    // only checks that an smtp provider exists.
	    Transport.send(m);

	    // success
	    QETools.msg("Mail sent without error.", this);

	}
	catch ( Exception ex ) {
	    // on failure
	    System.err.println("Failed to send message: " + ex.getMessage());
	    // Every failure, including bad addresses, a missing host and connection errors, is printed
	    // to stderr and also passed to QETools.msg.
	    QETools.msg("" + ex, this);
	}

    }


    //----------------------------------------------
    /**
     * Close this application when close button clicked.
     *
     */
    //----------------------------------------------
    private void m_closeBtn_actionPerformed(ActionEvent e) {
	// Ends the whole JVM, whereas closing the window only disposes the frame.
	System.exit(0);
    }


    //----------------------------------------------
    /**
     *  Show the options dialog
     *
     */
    //----------------------------------------------
    private void m_optionsBtn_actionPerformed(ActionEvent e) {

	new ConfigDialog(this);

	System.out.println("Returned from config dialog.");

	//---------------------------------
	// Config data may have changed, make
	// sure we capture that change by
	// reloading data from disk to memory
	//---------------------------------
	postInitialization();

    }


    /**
     * Entry point
     *
     */
    public static void main( String args[] ) {
        // Decoration defaults only affect frames and dialogs created afterwards, so these calls
        // must come before the frame is built.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);

        try {
            // If this look and feel is unavailable, the failure is printed and the default look
            // and feel stays in use.
            UIManager.setLookAndFeel(QETools.m_lookAndFeel);
        } catch (Exception e) { 
	    System.out.println("Failed loading L&F: ");
	    System.out.println(e);
        }

	new QuickEmailFrame();
    }


}// end class
