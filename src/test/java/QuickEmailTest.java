/*
 * End-to-end GUI tests for a mail-sending program: most tests write the key:value settings file,
 * launch the main window through its main method, and drive it with an AssertJ Swing robot that
 * finds text fields by tooltip prefix and buttons by label. Sending tests first start a GreenMail
 * SMTP server and then inspect the messages it received. The helpers run in a set order: start or
 * startWithServer returns the frame, send and options fill it in, and message reads and dismisses
 * the result dialog each of them opens. The exit test reruns this class's main in a separate JVM.
 */
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.mail.internet.MimeMessage;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Drives the windows as QuickEmailFrame builds them; runs in target/test-run (see pom.xml). */
class QuickEmailTest {
  /**
   * Relative to the working directory; setUp deletes it before each test, so every start sees
   * either no file or one written by config.
   */
  static final Path CONFIG = Paths.get("datafiles", "config.dat");
  static final String TO = "alice@example.com, carol@example.com";

  Robot robot;
  GreenMail server;

  @BeforeEach
  void setUp() throws Exception {
    // Set before the program starts, on the same port 3025 that startWithServer listens on.
    System.setProperty("mail.smtp.port", "3025");
    Files.createDirectories(CONFIG.getParent());
    Files.deleteIfExists(CONFIG);
    // A new AWT hierarchy makes the finders ignore windows left open by an earlier test.
    robot = BasicRobot.robotWithNewAwtHierarchy();
  }

  @AfterEach
  void tearDown() {
    robot.cleanUp();
    // Only the tests that call startWithServer create a server; in the others it stays null.
    if (server != null) server.stop();
  }

  /**
   * Writes one setting per line as key:value; pass holds the encrypted form, and auth is yes or
   * no.
   */
  static void config(String auth, String pass) throws Exception {
    Files.write(CONFIG, List.of("host:127.0.0.1", "user:alice", "pass:" + QETools.encrypt(pass),
        "dffr:bob@example.com", "dfto:" + TO, "auth:" + auth));
  }

  FrameFixture start() {
    QuickEmailFrame.main(new String[0]);
    // WindowFinder waits for the frame to show, so main need not have displayed it before
    // returning.
    return WindowFinder.findFrame(QuickEmailFrame.class).using(robot);
  }

  /** A local SMTP server holding alice/secret, and the program started on the given settings. */
  FrameFixture startWithServer(String auth, String pass) throws Exception {
    server = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
    // Logins are accepted only as alice with password secret, so any other configured password is
    // refused when auth is yes.
    server.setUser("alice@example.com", "alice", "secret");
    server.start();
    config(auth, pass);
    return start();
  }

  static GenericTypeMatcher<JTextComponent> tip(String start) {
    return new GenericTypeMatcher<JTextComponent>(JTextComponent.class) {
      protected boolean isMatching(JTextComponent c) {
        // String.valueOf turns a missing tooltip into "null", so components without a tooltip fail
        // to match instead of throwing.
        return String.valueOf(c.getToolTipText()).startsWith(start);
      }
    };
  }

  /** Reads the read-only text of the message dialog now showing, and closes it with Ok. */
  String message() {
    DialogFixture dlg = WindowFinder.findDialog(MsgDialog.class).using(robot);
    String text = dlg.textBox().requireDisabled().text();
    dlg.button(withText("Ok")).click();
    return text;
  }

  void options(FrameFixture frame, Consumer<DialogFixture> change) {
    frame.button(withText("Options...")).click();
    DialogFixture opts = WindowFinder.findDialog(ConfigDialog.class).using(robot);
    change.accept(opts);
    opts.button(withText("Apply")).click();
    // Apply must open this confirmation dialog; message() closes it so that Close can be reached.
    assertEquals("Changes have been saved", message());
    opts.button(withText("Close")).click();
  }

  String send(FrameFixture frame, String subject) {
    // The click focuses the field before its old text is deleted and replaced.
    frame.textBox(tip("Enter email subject")).click().deleteText().enterText(subject);
    frame.textBox(tip("Enter email body")).deleteText().enterText("Hello");
    frame.button(withText("Send")).click();
    return message();
  }

  @Test
  void startCreatesMissingConfigThenFillsDefaultsFromIt() throws Exception {
    start().close();
    // The first start found no file and must leave an empty one behind.
    assertEquals(0, Files.size(CONFIG));
    config("no", "");
    FrameFixture frame = start();
    frame.textBox(tip("Enter from")).requireText("bob@example.com");
    frame.textBox(tip("Enter To")).requireText(TO);
  }

  @Test
  void optionsShowsSavedSettingsAndApplyWritesThemForTheMainWindow() throws Exception {
    config("yes", "secret");
    FrameFixture frame = start();
    options(frame, opts -> {
      opts.textBox(tip("Enter email server")).requireText("127.0.0.1");
      opts.textBox(tip("Enter username")).requireEnabled().requireText("alice");
      opts.textBox(tip("Enter password")).requireEnabled().requireText("secret");
      // The only checkbox, ticked because auth is yes, is unticked here, so the password box
      // disables and the file gets auth:no.
      opts.checkBox().click();
      opts.textBox(tip("Enter password")).requireDisabled();
      opts.textBox(tip("Default \"From\"")).deleteText().enterText("dan@example.com");
      opts.textBox(tip("Default \"To\"")).deleteText().enterText("eve@example.com");
    });
    frame.textBox(tip("Enter from")).requireText("dan@example.com");
    frame.textBox(tip("Enter To")).requireText("eve@example.com");
    String saved = Files.readString(CONFIG);
    // The password was never retyped, yet it is still saved, in encrypted form only.
    assertTrue(saved.contains("pass:" + QETools.encrypt("secret")) && saved.contains("auth:no"), saved);
    assertFalse(saved.contains("secret"), saved);
  }

  @Test
  void inputDialogGivesTheTypedTextWithOkAndCancelWithCancel() {
    for (String button : new String[] {"Ok", "Cancel"}) {
      MsgDialog dlg = GuiActionRunner.execute(() -> new MsgDialog((Frame) null));
      dlg.setType(MsgDialog.INPUT);
      // invokeLater keeps the test thread free in case setVisible blocks, as it does for a modal
      // dialog.
      SwingUtilities.invokeLater(() -> dlg.setVisible(true));
      DialogFixture fixture = new DialogFixture(robot, dlg);
      fixture.textBox().enterText("typed");
      fixture.button(withText(button)).click();
      assertEquals(button.equals("Ok") ? MsgDialog.OK : MsgDialog.CANCEL, dlg.getAnswer());
      // The typed text is kept after Cancel as well as after Ok.
      assertEquals("typed", dlg.getInput());
    }
  }

  @Test
  void closeButtonEndsTheProgram() throws Exception {
    // Same classpath and working directory, but a separate JVM, so an exit in the program cannot
    // end the test JVM.
    Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "QuickEmailTest").inheritIO().start();
    assertTrue(child.waitFor(60, TimeUnit.SECONDS));
    // Exit code 0 can only come from the program after Close, since otherwise the child's main
    // exits with 1.
    assertEquals(0, child.exitValue());
  }

  /** The child program of closeButtonEndsTheProgram: ends with 0 only through the Close button. */
  public static void main(String[] args) throws Exception {
    QuickEmailFrame.main(args);
    WindowFinder.findFrame(QuickEmailFrame.class).using(BasicRobot.robotWithCurrentAwtHierarchy())
        .button(withText("Close")).click();
    // Fallback if Close did not end the JVM; 30 seconds lies within the parent's 60-second wait.
    Thread.sleep(30000);
    System.exit(1);
  }

  @Test
  void sendWithoutAuthenticationReachesEveryRecipient() throws Exception {
    FrameFixture frame = startWithServer("no", "");
    assertEquals("Mail sent without error.", send(frame, "No auth"));
    MimeMessage[] got = server.getReceivedMessages();
    // Two addresses in TO give two stored copies, one per recipient, each with the same headers.
    assertEquals(2, got.length);
    for (MimeMessage m : got) {
      assertEquals("bob@example.com", m.getFrom()[0].toString());
      // The "," delimiter joins any repeated To headers, which must match the configured list
      // exactly.
      assertEquals(TO, m.getHeader("To", ","));
      assertEquals("No auth", m.getSubject());
      assertEquals("Hello", GreenMailUtil.getBody(m).trim());
    }
  }

  @Test
  void sendWithEmptyToShowsTheFailureAndSendsNothing() throws Exception {
    FrameFixture frame = startWithServer("no", "");
    frame.textBox(tip("Enter To")).deleteText();
    assertTrue(send(frame, "Nobody").contains("No recipient addresses"));
    assertEquals(0, server.getReceivedMessages().length);
  }

  @Test
  void sendWithAuthenticationUsesTheOptionsUserAndPassword() throws Exception {
    FrameFixture frame = startWithServer("yes", "secret");
    assertEquals("Mail sent without error.", send(frame, "Auth"));
    assertEquals(2, server.getReceivedMessages().length);
  }

  @Test
  void settingsChangedInOptionsAreUsedByTheNextSend() throws Exception {
    FrameFixture frame = startWithServer("yes", "wrong");
    // 535 is the SMTP reply for failed authentication, showing that the wrong password was sent.
    assertTrue(send(frame, "Refused").contains("535"));
    options(frame, opts -> opts.textBox(tip("Enter password")).deleteText().enterText("secret"));
    assertEquals("Mail sent without error.", send(frame, "Corrected"));
    // a wrong password left behind shows that no authentication is tried once it is turned off
    options(frame, opts -> {
      opts.textBox(tip("Enter password")).deleteText().enterText("wrong");
      opts.checkBox().click();
    });
    assertEquals("Mail sent without error.", send(frame, "Auth off"));
    // Two per successful send, Corrected and Auth off; the refused send added none.
    assertEquals(4, server.getReceivedMessages().length);
  }
}
