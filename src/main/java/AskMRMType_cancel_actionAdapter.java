/*
 * Routes each action event it receives straight to the held AskMRMType dialog's cancel handler,
 * unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AskMRMType_cancel_actionAdapter implements ActionListener {
    AskMRMType adaptee;

    AskMRMType_cancel_actionAdapter(AskMRMType adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.cancel_actionPerformed(e);
    }
}
