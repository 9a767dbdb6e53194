/*
 * A modal dialog lets the user edit a block of text that starts as the string passed in. OK stores
 * the edited text in description and Cancel stores null; either one then hides the dialog. Because
 * the dialog is modal, showing it blocks the caller until it is hidden, after which description
 * can be read.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EditDescription extends JDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton ok = new JButton();
  JButton cancel = new JButton();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea descr = new JTextArea();
  /**
   * Starts null and is changed only by the OK and Cancel handlers.
   */
  String description = null;
  
  public EditDescription(String d) throws HeadlessException {
    try {
      jbInit();
      descr.setText(d);
      this.setSize(350,350);
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension mine = getSize();
      // Centers the dialog: on a 1920x1080 screen a 350x350 dialog lands at (785, 365).
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                   ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  void cancel_actionPerformed(ActionEvent e) {
    description = null;
    this.setVisible(false);
  }

  private void jbInit() throws Exception {
    this.setModal(true);
    this.setTitle("Edit Model Description...");
    this.getContentPane().setLayout(borderLayout1);
    ok.setText("OK");
    ok.addActionListener(new EditDescription_ok_actionAdapter(this));
    cancel.setText("Cancel");
    cancel.addActionListener(new EditDescription_cancel_actionAdapter(this));
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(ok, null);
    jPanel1.add(cancel, null);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(descr, null);
  }

  /**
   * Copies the text area into description before hiding, so the value is ready when the blocking
   * show returns.
   */
  void ok_actionPerformed(ActionEvent e) {
    description = descr.getText();
    this.setVisible(false);
  }
}
