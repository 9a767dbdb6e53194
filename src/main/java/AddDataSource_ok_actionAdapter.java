/*
 * Forwards OK button clicks to the dialog, which records the chosen data sources and hides itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddDataSource_ok_actionAdapter implements ActionListener {
    AddDataSource adaptee;

    AddDataSource_ok_actionAdapter(AddDataSource adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.ok_actionPerformed(e);
    }
}
