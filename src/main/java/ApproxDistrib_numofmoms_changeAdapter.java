/*
 * Relays each change event it receives to the held ApproxDistrib's numofmoms_stateChanged method,
 * passing the event through unchanged.
 */
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ApproxDistrib_numofmoms_changeAdapter implements ChangeListener {
    ApproxDistrib adaptee;

    ApproxDistrib_numofmoms_changeAdapter(ApproxDistrib adaptee) {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e) {
        adaptee.numofmoms_stateChanged(e);
    }
}
