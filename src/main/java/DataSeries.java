/*
 * Holds one data series as a Swing panel: each row has an x value and a fixed number of y values,
 * shown in a read-only table under an editable label and a button that lists the parameter values
 * used. A series is built either by parsing a '#'-headed text block or from a parameter set and
 * column names, and is then filled through addItem or addItems. exportString writes the header
 * lines the parsing constructor recognises, followed by tab-separated rows. DSDataModel reads
 * items, ylabels and running straight from the panel, so every change to items must be followed by
 * invokeListeners for the table to redraw.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class DataSeries extends JPanel {

	/**
	 * Number of y columns; each DataItem's yvals has this length, and the table shows cols+1
	 * columns.
	 */
	public int cols;
	public Vector items;
	public String[] ylabels;
	public String quantity;
	public String running;

	/**
	 * Reads the text line by line: header lines fill the label, running variable, parameter set
	 * and model description, and the first other "# " line is taken as the column header, after
	 * which data rows are read to the end.
	 */
	public DataSeries(String descr)
	{
		BufferedReader reader = new BufferedReader(new StringReader(descr));
		id = -1;
		running="var";
		quantity="";
		modelString = "";
		parent = null;
		items = new Vector();
		ylabels = new String[0];
		try {
			jbInit();
			try {
				String line;
				line = reader.readLine();
				while (line != null)
				{
					// The 21 characters skipped are the 20-character prefix plus the space after
					// it; trim removes anything further.
					if (line.startsWith("# Running parameter:"))
						running = line.substring(21).trim();
					else if (line.startsWith("# Label:"))
					{
						// Index 9 drops the space that follows "# Label:", matching the form
						// exportString writes.
						label.setText(line.substring(9));
					}
					else if (line.startsWith("# Value"))
					{
						usedPS = new MRMParameterSet();
						line = reader.readLine();
						while ((line!=null)&&(line.startsWith("#\t")))
						{
							// Since '#', space, '=' and tab are all delimiters, a line such as
							// "#\tk = 2.0" yields the tokens "k" and "2.0".
							StringTokenizer stk = new StringTokenizer(line, "# =\t\n");
							String n = stk.nextToken();
							String v = stk.nextToken();

							usedPS.addParameter(new Parameter(n, Double.parseDouble(v)));
							line = reader.readLine();
						}
						// the first line after the block still has to be examined
						continue;
					}
					else if (line.startsWith("# Model Description:"))
					{
						modelString="";
						line = reader.readLine();
						while ((line!=null)&&(line.startsWith("# -")))
						{
							// Drops the four-character "# - " prefix that exportString puts before
							// each description line.
							modelString += line.substring(4) + "\n";
							line=reader.readLine();
						}
						// the first line after the block still has to be examined
						continue;
					}
					else if (line.startsWith("# Model name:")); // nothing to do now
					else if (line.startsWith("# ")) // line with various columns
					{
						// Only tabs separate header fields, so labels may contain spaces; "#
						// t\tA\tB" gives running "t", ylabels {A, B} and cols 2.
						StringTokenizer stk = new StringTokenizer(line.substring(2),"\t\n");
						int num = stk.countTokens();
						cols = num-1;
						items = new Vector();
						ylabels = new String[num-1];
						running = stk.nextToken();
						for (int i=0;i<num-1;i++) ylabels[i] = stk.nextToken();
						line=reader.readLine();
						while (line!=null)
						{
							stk = new StringTokenizer(line, " \t\n");
							// Data fields split on spaces or tabs; with num 3, "0.5 1 2" becomes x
							// 0.5 and y {1, 2}, extra tokens are ignored, and a row with fewer
							// than num tokens ends the data.
							if (stk.countTokens()>=num)
							{
								DataItem item = new DataItem();
								item.xval=Double.parseDouble(stk.nextToken());
								item.yvals=new double[num-1];
								for (int i=0;i<num-1;i++)
									item.yvals[i]=Double.parseDouble(stk.nextToken());
								items.add(item);
								line=reader.readLine();
							}
							else line=null;
						}
						// The column header and its rows are the last part read; nothing after
						// them is parsed.
						break;
					}
					line = reader.readLine();
				}
				reader.close();
			}
			catch (IOException e)
			{;}
			catch (RuntimeException e) // a malformed number: the series keeps what was read before it
			{
				e.printStackTrace();
			}

			// The button is enabled only when a "# Value" block was read.
			params.setEnabled(usedPS!=null);
			// The model is created after parsing so that it sees the final cols, ylabels and
			// items.
			dm = new DSDataModel(this);
			table.setModel(dm);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds an empty series with a new MRMParameterSet made from ps, or none when ps is null.
	 */
	public DataSeries(MRMParameterSet ps,String label, String running, String[] columns)
	{
		id = -1;
		this.running = "var";
		quantity = "";
		modelString = "";
		parent = null;
		if (ps!=null)
			usedPS = new MRMParameterSet(ps);
		else
			usedPS = null;
		this.running = running;
		items = new Vector();
		cols = columns.length;
		ylabels = new String[cols];
		// Copies the names element by element, so later changes to the caller's array do not reach
		// ylabels.
		for (int i=0;i<cols;i++) ylabels[i] = columns[i];

		try
		{
			jbInit();
			this.label.setText(label);
			params.setEnabled(usedPS!=null);
			dm = new DSDataModel(this);
			table.setModel(dm);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		}


	int id;

	JPanel jPanel1 = new JPanel();
	JLabel jLabel1 = new JLabel();

	JTextField label = new JTextField();
	JButton params;

	String modelString;

	boolean momentType;

	Border border1;

	boolean changing = true;

	/**
	 * exportString reads the model name through this and needs it set.
	 */
	MRMAnalyser parent = null;

	/**
	 * Takes the first cols values of y and announces the new last row as an INSERT, so with 3 rows
	 * already present the event covers row 3.
	 */
	public void addItem(double x, double[] y)
	{
		DataItem item = new DataItem();
		item.xval = x;
		item.yvals=new double[cols];
		for (int i=0;i<cols;i++) item.yvals[i]=y[i];
		items.add(item);
		int row = items.size()-1;
		dm.invokeListeners(new TableModelEvent(dm,row,row,TableModelEvent.ALL_COLUMNS,TableModelEvent.INSERT));
	}

	/**
	 * Each row is {x, y1..ycols, opt1, opt2}, where the last two are optional: with cols 2, {0, 1,
	 * 2} gets opt1 0 and opt2 1E200, and {0, 1, 2, 3} gets opt1 3. One whole-table event is fired
	 * after all rows are added.
	 */
	public void addItems(double[][] val)
	{
		for (int j=0;j<val.length;j++)
			{
			DataItem item = new DataItem();
			item.xval = val[j][0];
			item.yvals=new double[cols];
			for (int i=0;i<cols;i++) item.yvals[i]=val[j][i+1];
			if (val[j].length>cols+1)
				item.opt1 = val[j][cols+1];
				else item.opt1 = 0;
			if (val[j].length>cols+2)
				item.opt2 = val[j][cols+2];
				else item.opt2 = 1E200;
			items.add(item);
			}
		dm.invokeListeners(new TableModelEvent(dm));
	}

	MRMParameterSet usedPS;

	/**
	 * Writes the header lines in the order model name, label, running parameter, parameters and
	 * description, then one tab-separated line per table row; opt1 and opt2 are not written.
	 */
	public String exportString()
	{
		StringWriter swriter = new StringWriter();
		PrintWriter writer = new PrintWriter(swriter);

		writer.println("# Model name: " + parent.model.getName());
		writer.println("# Label: " + label.getText());
		writer.println("# Running parameter: " + running);

		if (usedPS != null)
		{
			writer.println("# Value of model parameters:");
			Iterator it = usedPS.parameters.iterator();
			while (it.hasNext())
			{
				Parameter p = (Parameter)it.next();
				writer.println("#\t" + p.name + " = " + p.value);
			}
		}

		// The description block is written only when there is text, one "# - " line per non-empty
		// line.
		if (modelString != null & modelString.length()>0)
		{
			writer.println("# Model Description:");
			StringTokenizer stk = new StringTokenizer(modelString, "\n");
			while (stk.hasMoreTokens())
				writer.println("# - " + stk.nextToken());
		}

		writer.print("# " + (running));
		for (int i=0;i<ylabels.length;i++)
			writer.print("\t" + ylabels[i]);
		writer.println();
		// Rows come from the table model, so column 0 is x and the remaining columns are the y
		// values as Double strings.
		for (int i=0;i<dm.getRowCount();i++)
		{
			for (int j=0;j<dm.getColumnCount();j++)
			{
				if (j>0) writer.print('\t');
				writer.print(dm.getValueAt(i,j).toString());
			}
			writer.println();
		}
		writer.close();
		return swriter.toString();
	}

	JScrollPane jScrollPane1 = new JScrollPane();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	DSDataModel dm;

	JTable table = new JTable();

	/**
	 * Places the label row (caption, text field, button) at the top and the scrolling table in the
	 * centre.
	 */
	private void jbInit() throws Exception
	{
		border1 = BorderFactory.createEmptyBorder(2,4,2,4);
		this.setLayout(borderLayout1);
		jLabel1.setText("Label:");
		jPanel1.setLayout(borderLayout2);
		label.setText("");
		jPanel1.setBorder(border1);
		borderLayout2.setHgap(4);
		borderLayout2.setVgap(4);
		params = new JButton();
		params.setText("Parameters used...");
		params.addActionListener(new DataSeries_params_actionAdapter(this));
		this.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jLabel1, BorderLayout.WEST);
		jPanel1.add(label, BorderLayout.CENTER);
		jPanel1.add(params, BorderLayout.EAST);
		this.add(jScrollPane1,  BorderLayout.CENTER);
		jScrollPane1.getViewport().add(table, null);
	}

	/**
	 * Builds an HTML summary whose %BG%, %TABLE1% and %TABLE2% tokens go through
	 * ColorChanger.changeColor before display; parameter rows alternate between the two table
	 * tokens, starting with %TABLE1%.
	 */
	void params_actionPerformed(ActionEvent e)
	{
		String summary = "<HTML> <BODY bgcolor=%BG%> <H3> " + label.getText() + "</H3><HR>";
		summary += "Running variable: <B>" + running + "</B><BR>";
		if (usedPS != null && usedPS.parameters.size()>0)
		{
			summary += "Values of the parameters:";
			summary += "<TABLE border=0 width=100% cellspacing=0><TR><TD><TABLE width=100% border=0 cellspacing=0>";
			Iterator i = usedPS.parameters.iterator();
			boolean even = true;
			while (i.hasNext())
			{
				String color;
				Parameter item = (Parameter)i.next();
				if (even)
					color = "%TABLE1%";
				else
					color = "%TABLE2%";
				summary += "<TR bgcolor=" + color + "><TD align=left>";
				summary += item.name + " = </TD><TD align=left>" + item.value + "</TD></TR>";
				even = !even;
			}
			summary += "</TABLE></TR></TD></TABLE>";
		}

		if (modelString.length()>0)
		{
			summary += "<BR><B>Model Description:</B><PRE>" + modelString + "</PRE>";
		}

		summary += "</BODY></HTML>";

		HTMLDialog htmld = new HTMLDialog("Parameters", 250, 300);
		htmld.showString(ColorChanger.changeColor(summary));
	}

	/**
	 * Call after changing items directly so that the table reloads every row.
	 */
	public void refresh()
	{
		dm.invokeListeners(new TableModelEvent(dm));
	}

	/**
	 * Keeps its own listener Vector in place of AbstractTableModel's, so the inherited fireTable
	 * methods reach none of these listeners and invokeListeners is the only way to notify them.
	 */
	static class DSDataModel extends AbstractTableModel
	{
		DataSeries ds ;
		Vector listeners ;

		public DSDataModel(DataSeries ds)
		{
			super();
			this.listeners = new Vector();
			this.ds = ds;
		}

		public void addTableModelListener(	TableModelListener l	)
		{
			listeners	.	add	(	l	)	;	}

		public int getColumnCount() 
		{
			return ds.cols+1;
		}

		public String getColumnName(int columnIndex)
		{
			if (columnIndex == 0) return ds.running;
				else return ds.ylabels[columnIndex-1];
		}

		public int getRowCount() 
		{
			return ds.items.size();
		}

		/**
		 * Column 0 returns x; column c returns yvals[c-1], boxed as a Double.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			DataItem item = (DataItem)ds.items.elementAt(rowIndex);
			if (columnIndex == 0) return new Double(item.xval);
				else return new Double(item.yvals[columnIndex-1]);
		}

		public void invokeListeners(	TableModelEvent	e	)
		{
			Iterator i = listeners	.	iterator	(	)	;
			while	(	i	.	hasNext	(	)	)
			{
				TableModelListener tml = (	TableModelListener	)
				i	.	next	(	)	;
				tml	.	tableChanged	(	e	)	;
			}
		}
		
		/**
		 * Since no cell is editable, the table never starts an edit that would call setValueAt.
		 */
		public boolean isCellEditable(	int	rowIndex	,	int	columnIndex	)
		{
			return	false	;
		}
		
		public void removeTableModelListener(	TableModelListener	l	)
		{
			listeners	.	remove	(	l	)	;
		}
		
		/**
		 * Parses the value's text, so "1.5" and a Double both work; no event is fired, so callers
		 * must refresh afterwards.
		 */
		public void setValueAt(	Object	aValue	,	int	rowIndex	,	int	columnIndex	)
		{
			
			double d = Double.parseDouble(aValue.toString());			
			DataItem item = (DataItem)ds.items.elementAt(rowIndex);			
			if (columnIndex	==	0	) item.xval	= d;
				else item.yvals[columnIndex-1] = d;
		}




	}
}
