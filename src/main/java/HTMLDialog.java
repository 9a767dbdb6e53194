/*
 * A modal, resizable, read-only dialog renders a string as HTML, sized and titled by its creator
 * and centered on the screen. Each call to showString replaces the content and blocks until the
 * user closes it.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class HTMLDialog extends JDialog {
  JTextPane text = new JTextPane();
  JScrollPane jScrollPane1 = new JScrollPane();
  public HTMLDialog(String title, int width, int height) throws HeadlessException {
    try {
      jbInit();
      setSize(width,height);
      setTitle(title);
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension mine = getSize();
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                   ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setModal(true);
    this.setResizable(true);
    text.setEditable(false);
    // With this content type, setText parses the string as HTML rather than showing the markup.
    text.setContentType("text/html");
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(text, null);
  }

  public void showString(String t) {
    text.setText(t);
    // Moves the caret to the start so the view opens scrolled to the top, not to the end of the
    // new text.
    text.setCaretPosition(0);
    setVisible(true);
  }
}
