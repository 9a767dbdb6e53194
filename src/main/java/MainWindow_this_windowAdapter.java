import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindow_this_windowAdapter extends WindowAdapter {
  MainWindow adaptee;

  MainWindow_this_windowAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
