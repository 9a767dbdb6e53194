/*
 * Shows an image in a modal, scrollable dialog with a zoom slider from 1 to 100 percent. showIcon
 * stores the original icon, draws it at full size and then connects the slider. Each finished
 * slider move calls changeImage, which rescales the stored original and swaps it into the scroll
 * pane. showIcon must run before changeImage, which needs image to be set.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IconDialog extends JDialog implements ChangeListener {
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  ImageIcon image;
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JSlider zoom = new JSlider();
  
  public IconDialog(JFrame parent, String title, int width, int height) throws HeadlessException {
    super(parent);
    
    try {
      jbInit();
      setSize(width, height);
      setTitle(title);
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().
          getScreenSize();
      java.awt.Dimension mine = getSize();
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                  ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Always scales from the stored original, so repeated zooms don't compound blur. Sizes are
   * width*scale/100 rounded down, with a minimum of 1: a 640x480 image at 25 gives 160x120, and a
   * 3-pixel side at 10 gives 0, which is raised to 1.
   */
  public void changeImage(int scale) {
    int width = image.getIconWidth();
    int height = image.getIconHeight();
    Image scaledimage = image.getImage().getScaledInstance(Math.max(1, width*scale/100),
        Math.max(1, height*scale/100), Image.SCALE_SMOOTH);
    JLabel iconLabel = new JLabel(new ImageIcon(scaledimage));
    // Removes the previous label, so the viewport holds only the newly scaled one.
    jScrollPane1.getViewport().removeAll();
  jScrollPane1.getViewport().add(iconLabel, null);		
  }


  private void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    jLabel1.setText("Zoom:");
    jPanel1.setLayout(borderLayout2);
    setModal(true);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jLabel1, BorderLayout.WEST);
    jPanel1.add(zoom, BorderLayout.CENTER);
  }

  public void showIcon(ImageIcon i) {
    image = i;
    changeImage(100);
    // The listener is added only after the value is set to 100, so these setup changes don't cause
    // a second rescale.
    zoom.getModel().setMaximum(100);
    zoom.getModel().setMinimum(1);
    zoom.getModel().setValue(100);
    zoom.getModel().addChangeListener(this);
    // The dialog is modal, so this call blocks until the user closes it.
    setVisible(true);
  }

  public void stateChanged(ChangeEvent e) {
    // Skips intermediate values while the knob is dragged and rescales once it is released.
    if (!zoom.getValueIsAdjusting()) {
      int scale = zoom.getModel().getValue();
      changeImage(scale);
    }
  }
}
