/*
 * Relays only resize events from the editor window to its resize handler; other component events
 * are ignored.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DiagramEditor_this_componentAdapter extends ComponentAdapter {
  DiagramEditor adaptee;

  DiagramEditor_this_componentAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }

  public void componentResized(ComponentEvent e) {
    adaptee.this_componentResized(e);
  }
}
