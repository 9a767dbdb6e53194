import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: answers a modal dialog that the code under test opens, from another thread. */
class Gui {
  /**
   * Matches any showing window of the type.
   */
  static <T extends Window> Thread answer(Class<T> type, Consumer<T> action) {
    return answer(type, w -> true, action);
  }

  /**
   * Polls every 50 ms for up to 30 s. The action runs once on the event thread and the thread
   * ends. If no window appears, it gives up silently.
   */
  static <T extends Window> Thread answer(Class<T> type, Predicate<T> which, Consumer<T> action) {
    Thread t = new Thread(() -> {
      long end = System.currentTimeMillis() + 30000;
      while (System.currentTimeMillis() < end) {
        for (Window w : Window.getWindows()) {
          if (type.isInstance(w) && w.isShowing() && which.test(type.cast(w))) {
            try {
              SwingUtilities.invokeAndWait(() -> action.accept(type.cast(w)));
            }
            catch (Exception e) {
              // Exceptions from the action are only printed, so the test sees nothing but its own
              // assertions.
              e.printStackTrace();
            }
            return;
          }
        }
        try {
          Thread.sleep(50);
        }
        catch (InterruptedException e) {
          // An interrupt ends the wait without acting.
          return;
        }
      }
    });
    t.start();
    return t;
  }

  /** Answers the next option pane with the value (a button's index) and hands its message to the returned array. */
  static String[] optionPane(int value) {
    // Filled only once the pane has been answered, so read it after the call that opened the pane
    // returns.
    String[] message = new String[1];
    answer(JDialog.class, d -> content(d) instanceof JOptionPane, d -> {
      JOptionPane pane = (JOptionPane) content(d);
      message[0] = String.valueOf(pane.getMessage());
      // The Integer index is what a confirm dialog returns as the chosen option.
      pane.setValue(Integer.valueOf(value));
      d.dispose();
    });
    return message;
  }

  /** The first button below the container with the text. */
  static JButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof JButton && text.equals(((JButton) child).getText()))
        return (JButton) child;
      // Depth first, so the first match in component order wins.
      if (child instanceof Container && button((Container) child, text) != null)
        return button((Container) child, text);
    }
    return null;
  }

  /** Chooses the file in the next file chooser. */
  static Thread chooseFile(File file) {
    return answer(JDialog.class, d -> content(d) instanceof JFileChooser, d -> {
      JFileChooser chooser = (JFileChooser) content(d);
      chooser.setSelectedFile(file);
      // Approving closes the chooser just as the Open button would.
      chooser.approveSelection();
    });
  }

  static Object content(JDialog d) {
    // null for an empty content pane, so the predicates above simply don't match.
    return d.getContentPane().getComponentCount() > 0 ? d.getContentPane().getComponent(0) : null;
  }
}
