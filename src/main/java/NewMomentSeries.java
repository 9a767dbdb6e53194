/*
 * Collects the settings for a moment data series in a modal dialog and then starts its analysis.
 * The constructor inserts a running parameter at index 0 of the model's parameter set: Time for
 * accumulated reward, Reward for completion time. The running combo lists every parameter, and the
 * inner table model shows all the others for editing, writing values straight into their Parameter
 * objects. Changing the running choice refreshes the table and the series label. OK parses the
 * range fields, builds and registers a DataSeries, and hands it to an AnalysisRunner.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class NewMomentSeries extends JDialog
{
	Border border1;
	Border border2;
	Border border3;
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2;
	BorderLayout borderLayout3;
	BorderLayout borderLayout4;
	BorderLayout borderLayout5;
	BorderLayout borderLayout6;
	BorderLayout borderLayout7;
	BorderLayout borderLayout8;
	JButton cancel;
	JTextField dsname;
	JPanel felso;
	JTextField from;
	/**
	 * When true the dialog uses the accumulated-reward case (Time parameter, 'AR' labels);
	 * otherwise it uses the completion-time case (Reward parameter, 'CT' labels).
	 */
	boolean isAR;
	JLabel jLabel1;
	JLabel jLabel2;
	JLabel jLabel3;
	JLabel jLabel4;
	JLabel jLabel5;
	JLabel jLabel6;
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2;
	JPanel jPanel3;
	JPanel jPanel4;
	JPanel jPanel5;
	JPanel jPanel6;
	JPanel jPanel7;
	JPanel jPanel8;

	MRM model;
	JSpinner momnum;
	MRMAnalyser myAnalyser;
	JCheckBox normalized;
	/**
	 * Starting value of the moment-count spinner, set in the constructor.
	 */
	Integer numOfMoms;
	JButton ok;
	JTable paramTable;
	/**
	 * The model's parameter set. Index 0 holds the running parameter added by the constructor, and
	 * the table model reads this field on every call.
	 */
	MRMParameterSet ps;
	ParamTableModel ptm;
	JComboBox running;
	JScrollPane scroll;
	JTextField steps;
	TitledBorder titledBorder1;
	JTextField to;

	public NewMomentSeries( MRMAnalyser mrma, boolean isAR ) throws HeadlessException
	{
		super( mrma.model.mw );
		cancel = new JButton();
		ok = new JButton();
		felso = new JPanel();
		borderLayout2 = new BorderLayout();
		jPanel3 = new JPanel();
		jLabel1 = new JLabel();
		borderLayout3 = new BorderLayout();
		running = new JComboBox();
		jPanel4 = new JPanel();

		borderLayout4 = new BorderLayout();
		jLabel2 = new JLabel();
		momnum = new JSpinner();
		scroll = new JScrollPane();
		paramTable = new JTable();

		jPanel5 = new JPanel();
		jLabel3 = new JLabel();
		from = new JTextField();
		jLabel4 = new JLabel();
		to = new JTextField();
		jLabel5 = new JLabel();
		steps = new JTextField();

		myAnalyser = null;
		numOfMoms = new Integer( 5 );
		jPanel6 = new JPanel();
		borderLayout5 = new BorderLayout();
		jLabel6 = new JLabel();
		dsname = new JTextField();
		ptm = new ParamTableModel( this );
		jPanel2 = new JPanel();
		jPanel7 = new JPanel();
		borderLayout6 = new BorderLayout();
		borderLayout7 = new BorderLayout();
		jPanel8 = new JPanel();
		normalized = new JCheckBox();
		borderLayout8 = new BorderLayout();
		myAnalyser = mrma;
		model = mrma.model;
		this.isAR = isAR;
		try
		{
			jbInit();
			ps = model.getParameterSet();
			if ( isAR )
			{
				// Inserted first, with value 1.0, so that ok_actionPerformed can tell the case
				// from the name of element 0.
				ps.addParameter( new Parameter( "Time", 1.0 ), 0 );
				dsname.setText( "AR Moments vs. Time" );
			}
			else
			{
				ps.addParameter( new Parameter( "Reward", 1.0 ), 0 );
				dsname.setText( "CT Moments vs. Reward" );
			}
			// ps must be assigned before the table gets ptm, because ParamTableModel reads
			// dialog.ps for its row count as soon as it is attached.
			paramTable.setModel( ptm );
			momnum.setValue( numOfMoms );
			setSize( 440, 350 );
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension mine = getSize();
			// Centres the dialog: on a 1280x1024 screen the 440x350 dialog lands at (420, 337).
			setLocation( ( screen.width - mine.width ) / 2, ( screen.height - mine.height ) / 2 );

			// Runs after the model is attached, because selection events from the combo refresh
			// paramTable.
			fillParameterTable();

		}
		catch ( Exception e )
		{
			// Any failure during setup is only printed, and the dialog is still created.
			e.printStackTrace();
		}
	}

	/**
	 * Hides the dialog without creating a series; parameter values already edited in the table
	 * stay in ps.
	 */
	void cancel_actionPerformed( ActionEvent e )
	{
		this.setVisible( false );
	}

	/**
	 * Adds each parameter's name in set order, so combo index k matches element k of
	 * ps.parameters, which ParamTableModel relies on. The set is not empty here because the
	 * constructor inserted one parameter.
	 */
	public void fillParameterTable()
	{
		Iterator i = ps.parameters.iterator();
		while ( i.hasNext() )
		{
			Parameter p = ( Parameter )i.next();
			running.addItem( p.name );
		}
		running.setSelectedIndex( 0 );
	}

	void from_focusLost( FocusEvent e )
	{
		generateLabel();
	}

	/**
	 * Rebuilds the series name from the case prefix, the running parameter and the range; for
	 * example, Time with From 0 and To 10 gives 'AR Moments vs. Time=0..10'. Any name the user
	 * typed is replaced.
	 */
	void generateLabel()
	{
		String label;
		if ( isAR )
		{
			label = "AR Moments vs. ";
		}
		else
		{
			label = "CT Moments vs. ";
		}
		label = label + running.getSelectedItem().toString() + "=" + from.getText() + ".." + to.getText();
		dsname.setText( label );
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		border1 = BorderFactory.createEmptyBorder( 4, 4, 4, 4 );
		border2 = BorderFactory.createEmptyBorder( 4, 4, 4, 4 );
		border3 = BorderFactory.createEtchedBorder( Color.white, new Color( 148, 145, 140 ) );
		titledBorder1 = new TitledBorder( border3, "Value of Constants" );
		// Modal, so showing the dialog blocks the caller until OK or Cancel hides it.
		this.setModal( true );
		this.setTitle( "Create Data Series from Moments" );
		this.getContentPane().setLayout( borderLayout1 );
		cancel.setText( "Cancel" );
		cancel.addActionListener( new NewMomentSeries_cancel_actionAdapter( this ) );
		ok.setText( "OK" );
		ok.addActionListener( new NewMomentSeries_ok_actionAdapter( this ) );
		felso.setLayout( borderLayout2 );
		jLabel1.setText( "Running Parameter:" );
		jPanel3.setLayout( borderLayout3 );
		borderLayout2.setHgap( 4 );
		borderLayout2.setVgap( 4 );
		jPanel3.setBorder( border1 );
		borderLayout3.setHgap( 4 );
		jPanel4.setLayout( borderLayout4 );
		borderLayout4.setHgap( 4 );
		borderLayout4.setVgap( 4 );
		jLabel2.setText( "Number of Moments to Compute:" );
		jPanel4.setBorder( border2 );
		scroll.setBorder( titledBorder1 );
		jLabel3.setText( "Runs From:" );
		from.setText( "" );
		from.setColumns( 5 );
		from.addFocusListener( new NewMomentSeries_from_focusAdapter( this ) );
		jLabel4.setText( "To:" );
		to.setOpaque( true );
		to.setText( "" );
		to.setColumns( 5 );
		to.addFocusListener( new NewMomentSeries_to_focusAdapter( this ) );
		jLabel5.setText( "Steps:" );
		steps.setText( "" );
		steps.setColumns( 5 );
		jPanel6.setLayout( borderLayout5 );
		jLabel6.setText( "Name of Data Series:" );
		borderLayout5.setHgap( 4 );
		// This listener keeps the table and the label in step with the running-parameter
		// selection.
		running.addItemListener( new NewMomentSeries_running_itemAdapter( this ) );
		jPanel2.setLayout( borderLayout6 );
		jPanel7.setLayout( borderLayout7 );
		normalized.setText( "normalized" );
		jPanel8.setLayout( borderLayout8 );
		borderLayout6.setHgap( 8 );
		borderLayout7.setHgap( 4 );
		// Layout: the buttons sit along the bottom, and felso holds the running-parameter and
		// range row at the top, the constants table in the middle, and the moment count,
		// normalized box and series name at the bottom.
		this.getContentPane().add( jPanel1, BorderLayout.SOUTH );
		jPanel1.add( ok, null );
		jPanel1.add( cancel, null );
		this.getContentPane().add( felso, BorderLayout.CENTER );
		felso.add( jPanel3, BorderLayout.NORTH );
		jPanel3.add( jLabel1, BorderLayout.WEST );
		jPanel3.add( running, BorderLayout.CENTER );
		jPanel3.add( jPanel5, BorderLayout.SOUTH );
		felso.add( jPanel4, BorderLayout.SOUTH );
		jPanel4.add( jPanel6, BorderLayout.SOUTH );
		jPanel6.add( jLabel6, BorderLayout.WEST );
		jPanel6.add( dsname, BorderLayout.CENTER );
		jPanel4.add( jPanel2, BorderLayout.NORTH );
		jPanel2.add( jPanel7, BorderLayout.CENTER );
		jPanel7.add( jLabel2, BorderLayout.WEST );
		jPanel7.add( momnum, BorderLayout.CENTER );
		felso.add( scroll, BorderLayout.CENTER );
		scroll.getViewport().add( paramTable, null );
		jPanel5.add( jLabel3, null );
		jPanel5.add( from, null );
		jPanel5.add( jLabel4, null );
		jPanel5.add( to, null );
		jPanel5.add( jLabel5, null );
		jPanel5.add( steps, null );
		jPanel2.add( jPanel8, BorderLayout.EAST );
		jPanel8.add( normalized, BorderLayout.CENTER );
	}

	/**
	 * Parses From, To and Steps in order and updates error before each parse, so a
	 * NumberFormatException names the field that failed. The dialog then stays open for
	 * correction.
	 */
	void ok_actionPerformed( ActionEvent e )
	{
		String error = "'From'";
		try
		{
			double vfrom = Double.parseDouble( from.getText() );
			error = "'To'";
			double vto = Double.parseDouble( to.getText() );
			error = "'Steps'";
			int vstep = Integer.parseInt( steps.getText() );
			String runs = running.getSelectedItem().toString();

			error = "'Num. of Moments'";
			int vmoms = ( ( Integer )momnum.getValue() ).intValue();

			// Column headers run from '0. moment' to '(n-1). moment'; for example, 3 moments give
			// '0. moment', '1. moment' and '2. moment'.
			String[ ] columns = new String[vmoms];
			for ( int i = 0; i < vmoms; i++ )
				columns[i] = "" + i + ". moment";
			// The series gets its own MRMParameterSet built from ps, together with the running
			// parameter's name and the column headers.
			MRMParameterSet pps = new MRMParameterSet( ps );
			DataSeries ds = new DataSeries( pps, dsname.getText(), runs, columns );
			ds.label.setText( dsname.getText() );
			ds.momentType = true;

			// The model's text form is stored with the series.
			ds.modelString = myAnalyser.model.saveModelToString();

			if ( this.isAR )
			{
				ds.quantity = "accumulated reward";
			}
			else
			{
				ds.quantity = "completion time";
			}
			// The series is registered with the analyser before the analysis runs.
			myAnalyser.addDataSeries( ds );
			AnalysisRunner ar = new AnalysisRunner( myAnalyser, ds );

			Parameter p = ( Parameter )ps.parameters.elementAt( 0 );
			// Derives the case again from the name of element 0, which the constructor set to Time
			// or Reward; this local hides the field.
			boolean isAR = p.name.equalsIgnoreCase( "Time" );

			ar.executeMomentAnalysis( vfrom, vto, vstep, normalized.isSelected(), isAR );
			this.setVisible( false );
		}
		catch ( NumberFormatException ex )
		{
			JOptionPane.showMessageDialog( this, "Illegal number format at field " + error + "!", "Bad number format!",
											JOptionPane.ERROR_MESSAGE );
		}
	}

	/**
	 * Acts only on SELECTED, because a combo change also delivers a DESELECTED event for the old
	 * item. A whole-table TableModelEvent is needed because the mapping from row to parameter
	 * depends on the selected index.
	 */
	void running_itemStateChanged( ItemEvent e )
	{
		if ( e.getStateChange() == ItemEvent.SELECTED )
		{
			TableModelEvent te = new TableModelEvent( ptm );
			paramTable.tableChanged( te );
			generateLabel();
		}
	}

	void to_focusLost( FocusEvent e )
	{
		generateLabel();
	}

	/**
	 * Shows every parameter except the selected running one as a (name, value) row, skipping the
	 * running parameter by shifting indices.
	 */
	static class ParamTableModel extends AbstractTableModel
	{
		private final NewMomentSeries dialog;

		ParamTableModel( NewMomentSeries dialog )
		{
			this.dialog = dialog;
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName( int i )
		{
			if ( i == 0 )
			{
				return "Parameter";
			}
			else
			{
				return "Value";
			}
		}

		public int getRowCount()
		{
			// One row fewer than there are parameters, since the running parameter is hidden.
			return dialog.ps.parameters.size() - 1;
		}

		public Object getValueAt( int row, int col )
		{
			Parameter p;
			// Rows at or after the running index shift by one: with parameters [Time, a, b] and
			// 'a' selected (index 1), row 0 is Time and row 1 is b.
			if ( dialog.running.getSelectedIndex() <= row )
			{
				p = ( Parameter )dialog.ps.parameters.elementAt( row + 1 );
			}
			else
			{
				p = ( Parameter )dialog.ps.parameters.elementAt( row );
			}
			if ( col == 0 )
			{
				return p.name;
			}
			return new Double( p.value );
		}

		public boolean isCellEditable( int r, int c )
		{
			// Only the Value column can be edited.
			return ( c == 1 );
		}

		public void setValueAt( Object val, int row, int col )
		{
			Parameter p;
			if ( dialog.running.getSelectedIndex() <= row )
			{
				p = ( Parameter )dialog.ps.parameters.elementAt( row + 1 );
			}
			else
			{
				p = ( Parameter )dialog.ps.parameters.elementAt( row );
			}
			try
			{
				// Parses the edited text into the Parameter. On bad input the old value stays and
				// a message names the parameter.
				p.value = Double.parseDouble( val.toString() );
			}
			catch ( NumberFormatException ex )
			{
				JOptionPane.showMessageDialog( dialog, "Illegal number format at parameter " + p.name + "!", "Bad number format!",
												JOptionPane.ERROR_MESSAGE );
			}
		}
	}
}
