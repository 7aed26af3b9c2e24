/*
 * Supplies a fixed username and password to JavaMail whenever a mail session asks its
 * authenticator for credentials; the no-argument form supplies empty strings.
 */
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class QEAuthenticator extends Authenticator {
  private String m_usr;
  private String m_pwd;

  public QEAuthenticator() {
    m_usr = "";
    m_pwd = "";
  }

  public QEAuthenticator(String usr, String pwd) {
    m_usr = usr;
    m_pwd = pwd;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(m_usr, m_pwd);
  }
}
