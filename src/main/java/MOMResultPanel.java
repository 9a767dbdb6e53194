/*
 * Shows a titled result table: a "Name:" text field sits above a scrollable JTable whose data
 * comes from a MomTableModel built from the running label and the result matrix. The constructor
 * creates the components, lays them out through jbInit, then sets the model and the name; any
 * exception is only printed.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class MOMResultPanel extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();

	JLabel jLabel1;
	BorderLayout borderLayout2;
	JTextField name;
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1;
	JTable resultTable;
	MomTableModel mtm = null;

	public MOMResultPanel(String theName, double[][] result, String running) {
		jLabel1 = new JLabel();
		borderLayout2 = new BorderLayout();
		name = new JTextField();
		jScrollPane1 = new JScrollPane();
		resultTable = new JTable();
		try {
			jbInit();
			// The model is built only after jbInit has placed the table in its scroll pane; if
			// jbInit throws, the table keeps the empty default model and the name stays blank.
			mtm = new MomTableModel(running, result);
			resultTable.setModel(mtm);
			name.setText(theName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jLabel1.setText("Name:");
		jPanel1.setLayout(borderLayout2);
		borderLayout2.setHgap(4);
		name.setText("");
		this.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jLabel1, BorderLayout.WEST);
		jPanel1.add(name, BorderLayout.CENTER);
		this.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(resultTable, null);
	}
}
