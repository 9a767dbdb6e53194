import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: answers a modal dialog that the code under test opens, from another thread. */
class Gui {
  static <T extends Window> Thread answer(Class<T> type, Consumer<T> action) {
    Thread t = new Thread(() -> {
      long end = System.currentTimeMillis() + 30000;
      while (System.currentTimeMillis() < end) {
        for (Window w : Window.getWindows()) {
          if (type.isInstance(w) && w.isShowing()) {
            try {
              SwingUtilities.invokeAndWait(() -> action.accept(type.cast(w)));
            }
            catch (Exception e) {
              e.printStackTrace();
            }
            return;
          }
        }
        try {
          Thread.sleep(50);
        }
        catch (InterruptedException e) {
          return;
        }
      }
    });
    t.start();
    return t;
  }

  /** Closes the next option pane and hands its message to the returned array. */
  static String[] closeOptionPane() {
    String[] message = new String[1];
    answer(javax.swing.JDialog.class, d -> {
      JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
      message[0] = String.valueOf(pane.getMessage());
      d.dispose();
    });
    return message;
  }
}
