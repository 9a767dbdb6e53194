/*
 * Routes each action event it receives straight to the held AskMRMType dialog's ok handler,
 * unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AskMRMType_ok_actionAdapter implements ActionListener {
    AskMRMType adaptee;

    AskMRMType_ok_actionAdapter(AskMRMType adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.ok_actionPerformed(e);
    }
}
