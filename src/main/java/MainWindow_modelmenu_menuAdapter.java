import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MainWindow_modelmenu_menuAdapter implements MenuListener {
  MainWindow adaptee;

  MainWindow_modelmenu_menuAdapter(MainWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void menuCanceled(MenuEvent e) {
  }

  public void menuDeselected(MenuEvent e) {
  }

  public void menuSelected(MenuEvent e) {
    adaptee.modelmenu_menuSelected(e);
  }
}
