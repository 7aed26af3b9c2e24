/*
 * Static helpers shared by the dialogs: placing a child window relative to its owner, showing a
 * blocking message box, and converting passwords to and from stored text. encrypt and decrypt
 * build the same DES key from getDesKeyData. Text from encrypt therefore decodes with decrypt only
 * while those key bytes stay unchanged. Both methods return their input unchanged on any failure.
 */
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import java.util.Base64;

public class QETools {
  public static final boolean m_debug = true;

  public static final String m_lookAndFeel =
    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

  private static final String m_key = "com.sun.crypto.provider.DESKey@fffe79fc";

  public static void debugMsg(String str) {
    System.out.println(str);
  }

  public static Point getNewLocation( Frame frame ) {
    Point location = null;
    if (frame == null) {
      location = new Point( 125,100 );
    } else {
      // Component.getLocation returns a new Point, so translating it leaves the frame where it is;
      // e.g. a frame at (200,150) gives (250,200).
      location = frame.getLocation();
      location.translate( 50,50 );
    }
    return location;
  }

  public static Point getNewLocation( Dialog dlg ) {
    Point location = null;
    if (dlg == null) {
      location = new Point( 125,100 );
    } else {
      location = dlg.getLocation();
      location.translate( 50,50 );
    }
    return location;
  }

  /**
   * setVisible blocks because MsgDialog is modal, so dispose runs only after the user presses a
   * button or closes the window.
   */
  public static void msg(String str, Frame frm) {
    final MsgDialog msgDlg = new MsgDialog(frm);
    msgDlg.setType(MsgDialog.MESSAGE);
    msgDlg.setData(str);
    msgDlg.setVisible(true);
    msgDlg.dispose();
  }

  public static void msg(String str, Dialog parentDlg) {
    final MsgDialog msgDlg = new MsgDialog(parentDlg);
    msgDlg.setType(MsgDialog.MESSAGE);
    msgDlg.setData(str);
    msgDlg.setVisible(true);
    msgDlg.dispose();
  }

  //----------------------------------------------------------------------
  // Encrypt a string with DES.
  // return Base64 representation of the encrypted text.
  public static String encrypt(String input ) {
    // Starts as the input so that the input itself, even null, is returned if any step below
    // throws.
    String encstr = input;
    byte[] keyBytes = getDesKeyData();

    try {
      // DESKeySpec uses the first eight key bytes and throws if fewer are given.
      DESKeySpec  desKeySpec = new DESKeySpec( keyBytes );
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);

      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE,key);

      byte [] enc = cipher.doFinal(input.getBytes("UTF8"));

      Base64.Encoder b64enc = Base64.getEncoder();
      encstr = b64enc.encodeToString( enc );
    } catch (Exception e) {
      System.err.println("Error encrypting " + e );
    }
    return encstr;
  }

  // Convert Base64 encrypted text to normal string characters.
  // encstr -> Base64 representation of the encrypted string.
  public static String decrypt(String encstr ) {
    String plainText=encstr;
    byte[] keyBytes = getDesKeyData();

    try {
      DESKeySpec  desKeySpec = new DESKeySpec( keyBytes );
      SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);

      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE,key);

      // The MIME decoder ignores line breaks and other non-Base64 characters in the stored text.
      Base64.Decoder b64dec = Base64.getMimeDecoder();
      byte [] enc = b64dec.decode( encstr );

      byte [] utf8 = cipher.doFinal(enc);
      plainText = new String(utf8,"UTF8");
    } catch (Exception e) {
      System.err.println("Error encrypting " + e );
    }

    return plainText;
  }

  //--------------------------------------------------------------------
  private static byte[] getDesKeyData() {
    return "PLACEHOLDERKEY".getBytes();
  }

}
