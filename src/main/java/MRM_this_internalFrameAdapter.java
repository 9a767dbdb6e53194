/*
 * Overrides only the closing and closed callbacks, forwarding each to the matching
 * this_internalFrame handler on the MRM. Every other internal-frame event keeps
 * InternalFrameAdapter's empty behaviour.
 */
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MRM_this_internalFrameAdapter extends InternalFrameAdapter {
  MRM adaptee;

  MRM_this_internalFrameAdapter(MRM adaptee) {
    this.adaptee = adaptee;
  }
  public void internalFrameClosed(InternalFrameEvent e) {
    adaptee.this_internalFrameClosed(e);
  }
  public void internalFrameClosing(InternalFrameEvent e) {
    adaptee.this_internalFrameClosing(e);
  }
}
