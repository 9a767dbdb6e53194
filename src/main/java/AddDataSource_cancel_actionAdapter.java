/*
 * Forwards Cancel button clicks to the dialog's cancel handler, which clears the selection and
 * hides the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddDataSource_cancel_actionAdapter implements ActionListener {
    AddDataSource adaptee;

    AddDataSource_cancel_actionAdapter(AddDataSource adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.cancel_actionPerformed(e);
    }
}
