import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MainWindow_analyse_menuAdapter implements MenuListener {
  MainWindow adaptee;

  MainWindow_analyse_menuAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void menuCanceled(MenuEvent e) {
  }

  public void menuDeselected(MenuEvent e) {
  }

  public void menuSelected(MenuEvent e) {
    adaptee.analyse_menuSelected(e);
  }
}
