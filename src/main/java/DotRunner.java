/*
 * Shows a progress dialog while a command line runs, then displays the image file that the command
 * was to write. runDot makes the dialog visible and passes the command, with this dialog, to a
 * RunDot and starts it. finished hides the dialog and, unless abort was pressed, loads ofile with
 * ImageIO into an IconDialog. The aborted flag links the abort handler to finished.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DotRunner extends JDialog {
  JPanel jPanel1 = new JPanel();
  JButton abort = new JButton();
  public DotRunner(JFrame parent, String commandLine, String outfile) throws HeadlessException {
    super(parent);
    this.parent = parent;
    try {
      cline = commandLine;
      ofile = outfile;
      jbInit();
      this.setSize(500,120);
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension mine = getSize();
      // Centres the dialog on screen: on a 1920x1080 screen the 500x120 dialog lands at (710,
      // 480).
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                   ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Does nothing while dotProcess is null. Otherwise it stops the process and sets aborted, which
   * makes finished skip reading the output file.
   */
  void abort_actionPerformed(ActionEvent e) {
    if (dotProcess !=null) {
      dotProcess.abort();
      aborted = true;
      this.setVisible(false);
    }
  }

  JFrame parent;
  String cline;
  String ofile;
  boolean aborted;
  JLabel jLabel1 = new JLabel();

  /**
   * Hides the dialog first, then, unless aborted, reads ofile as an image. If the file is missing,
   * unreadable or holds no image, the parent gets an error message instead of an exception.
   */
  public void finished() {
    this.setVisible(false);
    if (!aborted) {
      try {
        FileImageInputStream fiis = new FileImageInputStream(
            new File(ofile));
        BufferedImage bi = javax.imageio.ImageIO.read(fiis);
        if (bi == null) {
          fiis.close(); // ImageIO.read closes the stream itself only when it finds an image
          throw new IOException("No image in " + ofile);
        }
        ImageIcon i = new ImageIcon(bi);
        // IconDialog is modal, so showIcon blocks here until the user closes the graph window.
        IconDialog id = new IconDialog(parent,
                                     "States", 500, 400);
        id.showIcon(i);
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(parent, "Cannot show the state graph!\n" + ex.toString(),
                                      "Error!", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  CommandRunner dotProcess = null;
  private void jbInit() throws Exception {
    this.setTitle("Drawing Graph...");
    abort.setText("Abort");
    abort.addActionListener(new DotRunner_abort_actionAdapter(this));
    jLabel1.setRequestFocusEnabled(true);
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
    jLabel1.setText(
        "Drawing the state space may take a while, especially if there are more than 20 states!");
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(abort, null);
    this.getContentPane().add(jLabel1, BorderLayout.CENTER);
  }

  /**
   * Clears aborted before the run, so a dialog reused after an abort shows the next result.
   */
  public void runDot() {
    this.setVisible(true);
    aborted=false;
    RunDot rd = new RunDot(this, cline);
    rd.start();
  }
}
