/*
 * A modal dialog that lists the given MRM types and lets the user pick one. The constructor builds
 * the layout, fills the list, preselects the first entry and centres the window. OK stores the
 * chosen entry in selected and hides the dialog, while Cancel only hides it. Because the dialog is
 * modal, setVisible(true) blocks the caller until the dialog is hidden; selected then holds the
 * choice, or null if nothing was chosen.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AskMRMType extends JDialog {
    BorderLayout borderLayout1;
    JButton cancel;
    JLabel jLabel1;
    JPanel jPanel1;
    JPanel jPanel2;
    JList mrmTypeList;
    JButton ok;
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Stays null unless OK is pressed while a list entry is selected.
     */
    MRMType selected;

    public AskMRMType(Vector types) throws HeadlessException {
        borderLayout1 = new BorderLayout();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        ok = new JButton();
        cancel = new JButton();
        jLabel1 = new JLabel();
        mrmTypeList=new JList();
        selected=null;
        try {
            jbInit();
            mrmTypeList.setListData(types);
            // Preselects the first entry so that OK yields a value by default; with an empty
            // vector no row is selected and OK leaves selected null.
            mrmTypeList.setSelectedIndex(0);
            this.setSize(250, 250);
            // center screen
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine = this.getSize();
            this.setLocation( (screen.width - mine.width) / 2, (screen.height -
                    mine.height) / 2);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setModal(true);
        this.setTitle("Select MRM Type");
        this.getContentPane().setLayout(borderLayout1);
        ok.setText("OK");
        ok.addActionListener(new AskMRMType_ok_actionAdapter(this));
        cancel.setText("Cancel");
        cancel.addActionListener(new AskMRMType_cancel_actionAdapter(this));
        jLabel1.setText("MRM Type:");
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        this.getContentPane().add(jPanel1, BorderLayout.NORTH);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(ok, null);
        jPanel2.add(cancel, null);
        jPanel1.add(jLabel1, null);
        jScrollPane1.getViewport().add(mrmTypeList, null);
    }

    void ok_actionPerformed(ActionEvent e) {
    	if (!mrmTypeList.isSelectionEmpty()) {
    		// The cast assumes every element of the given vector is an MRMType; any other element
    		// type throws ClassCastException here.
    		selected=(MRMType)mrmTypeList.getSelectedValue();
    	}
    	this.setVisible(false);
    }

    void cancel_actionPerformed(ActionEvent e) {
    	this.setVisible(false);
    }


}
