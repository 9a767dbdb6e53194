/*
 * Routes each action event it receives straight to the held ApproxDistrib's cancel handler,
 * passing the event through unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApproxDistrib_cancel_actionAdapter implements ActionListener {
    ApproxDistrib adaptee;

    ApproxDistrib_cancel_actionAdapter(ApproxDistrib adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.cancel_actionPerformed(e);
    }
}
