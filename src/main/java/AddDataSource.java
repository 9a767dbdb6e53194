/*
 * Modal dialog for picking data sources: the left list shows the models from mainWindow, and
 * choosing one fills the right list with one DataSource per y-label of each data series from that
 * model's analyser. OK copies the right-hand selection into the selected field and Cancel sets it
 * to null. Both then hide the dialog. A caller that shows the dialog can read selected once it is
 * hidden.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddDataSource extends JDialog  implements ListSelectionListener {
    MainWindow mainWindow;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton ok = new JButton();
    JButton cancel = new JButton();
    JPanel jPanel2 = new JPanel();
    JSplitPane jSplitPane1 = new JSplitPane();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    Border border1;
    TitledBorder titledBorder1;
    BorderLayout borderLayout3 = new BorderLayout();
    JList modelList = new JList();
    Border border2;
    TitledBorder titledBorder2;
    BorderLayout borderLayout4 = new BorderLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
    JList dsList = new JList();
    /**
     * Null before OK and after Cancel; after OK it holds the chosen sources, a zero-length array
     * if nothing was picked.
     */
    DataSource[] selected = null;

    /**
     * Builds the components, fills the model list, then sizes and centres the dialog; any
     * exception is printed and the dialog is still created.
     */
    public AddDataSource(MainWindow mw) throws HeadlessException {
        mainWindow = mw;
        try {
            jbInit();
            generateModelList();
            setSize(400, 250);
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine = getSize();
            // Centres on screen, e.g. a 1920x1080 screen and 400x250 dialog give location (760,
            // 415).
            setLocation((screen.width - mine.width) / 2,
                        (screen.height - mine.height) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing selected lets the caller tell a cancel apart from an OK.
     */
    void cancel_actionPerformed(ActionEvent e) {
        selected = null;
        setVisible(false);
    }

    /**
     * The models become list items and are shown through their toString text.
     */
    private void generateModelList() {
        modelList.setListData(mainWindow.getModels());
    }

    private void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        titledBorder1 = new TitledBorder(border1,"Models");
        border2 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        titledBorder2 = new TitledBorder(border2,"Data Series");
        // Modal, so a setVisible(true) call blocks until OK or Cancel hides the dialog.
        this.setModal(true);
        this.setTitle("Add Data Source");
        this.getContentPane().setLayout(borderLayout1);
        ok.setText("OK");
        ok.addActionListener(new AddDataSource_ok_actionAdapter(this));
        cancel.setText("Cancel");
        cancel.addActionListener(new AddDataSource_cancel_actionAdapter(this));
        jPanel2.setLayout(borderLayout2);
        jPanel3.setBorder(titledBorder1);
        jPanel3.setLayout(borderLayout3);
        jPanel4.setBorder(titledBorder2);
        jPanel4.setLayout(borderLayout4);
        // Single selection, so valueChanged only ever reads one model.
        modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(ok, null);
        jPanel1.add(cancel, null);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.add(jPanel3, JSplitPane.LEFT);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(modelList, null);
        jSplitPane1.add(jPanel4, JSplitPane.RIGHT);
        jPanel4.add(jScrollPane2, BorderLayout.CENTER);
        jScrollPane2.getViewport().add(dsList, null);
        jSplitPane1.setDividerLocation(150);
        // Registered last, after both lists are in place.
        modelList.addListSelectionListener(this);
    }

    /**
     * Copies the Object[] selection into a typed DataSource array of the same length.
     */
    void ok_actionPerformed(ActionEvent e) {
        Object[] selection = dsList.getSelectedValues();
        selected = new DataSource[selection.length];
        for (int i = 0;i<selected.length ;i++ ) {
            selected[i] = (DataSource)selection[i];
        }
        setVisible(false);
    }

    /**
     * Rebuilds the right list whenever the model selection changes. The local selected is the
     * chosen model and hides the field. Each data series adds one entry per y-label index, e.g.
     * series with 3 and 1 y-labels give 4 entries. With no analyser the list is emptied.
     */
    public void valueChanged(ListSelectionEvent e) {
        MRM selected = (MRM)modelList.getSelectedValue();
        MRMAnalyser analyser = mainWindow.getAnalyser(selected);
        Vector dss = new Vector();
        if (analyser != null) {
            DataSeries[] ds = analyser.getDataSeries();
            for (int i = 0;i<ds.length ;i++ ) {
                ds[i].label.getText();
                for (int j = 0;j<ds[i].ylabels.length ;j++ ) {
                    DataSource ds3 = new DataSource(ds[i],j);
                    dss.add(ds3);
                }
            }
        }
        // Replacing the list data also drops any earlier data-source selection.
        dsList.setListData(dss);
    }
}
