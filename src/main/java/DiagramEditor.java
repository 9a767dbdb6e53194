/*
 * Lets the user build a list of data series, set axis options and see them drawn by gnuplot inside
 * an internal frame. The series live in the Vector held by DataSourceDataModel, which the JTable
 * shows and edits. Nearly every user action, including table edits, adding, importing or removing
 * rows, option toggles and frame resizes, ends in redrawPlot. redrawPlot calls runGnuPlot with a
 * GIF terminal sized to the plot label, and runGnuPlot writes tmp/data and tmp/script.gp and runs
 * bin/gnuplot on them; the resulting tmp/plot.gif is then loaded into the label. workspaceString
 * and importFromString save and restore the axis ranges, logscale flags and series as text.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class DiagramEditor extends JInternalFrame 
{

  /**
   * Table model that owns the series list; the table, the plot, the export and the workspace text
   * all read dsm.data directly.
   */
  DataSourceDataModel dsm = new DataSourceDataModel(this);
  /**
   * Extra plot settings; its linestyle is appended to every plot clause and its script lines are
   * added before the plot command.
   */
  DiagOptions diagOptions = new DiagOptions();
  /**
   * Parent window, used to centre this frame on its desktop and as the owner for the add-source
   * dialog.
   */
  MainWindow mainWindow;
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel dataPanel = new JPanel();
  JScrollPane tableScroll;
  JPanel optionsPanel = new JPanel();
  JPanel diagramArea = new JPanel();
  JTable table = new JTable(dsm);
  BorderLayout borderLayout2 = new BorderLayout();
  JButton addDS = new JButton();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JButton removeDS = new JButton();
  BorderLayout borderLayout4 = new BorderLayout();
  Component spacer1 = Box.createVerticalStrut(48);
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JButton moreOpt = new JButton();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout6 = new BorderLayout();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout7 = new BorderLayout();
  JPanel jPanel7 = new JPanel();
  JCheckBox logX = new JCheckBox();
  BorderLayout borderLayout8 = new BorderLayout();
  JRadioButton autoX = new JRadioButton();
  JPanel jPanel8 = new JPanel();
  JRadioButton customX = new JRadioButton();
  BorderLayout borderLayout9 = new BorderLayout();
  JPanel jPanel9 = new JPanel();
  BorderLayout borderLayout10 = new BorderLayout();
  JTextField xFrom = new JTextField();
  JPanel jPanel10 = new JPanel();
  BorderLayout borderLayout11 = new BorderLayout();
  JLabel xToLabel = new JLabel();
  JPanel jPanel11 = new JPanel();
  BorderLayout borderLayout12 = new BorderLayout();
  JTextField xTo = new JTextField();
  BorderLayout borderLayout13 = new BorderLayout();
  JCheckBox logY = new JCheckBox();
  JPanel jPanel12 = new JPanel();
  JRadioButton autoY = new JRadioButton();
  BorderLayout borderLayout14 = new BorderLayout();
  JPanel jPanel13 = new JPanel();
  BorderLayout borderLayout15 = new BorderLayout();
  JRadioButton customY = new JRadioButton();
  JPanel jPanel14 = new JPanel();
  BorderLayout borderLayout16 = new BorderLayout();
  JTextField yFrom = new JTextField();
  JPanel jPanel15 = new JPanel();
  BorderLayout borderLayout17 = new BorderLayout();
  JLabel yToLabel = new JLabel();
  JTextField yTo = new JTextField();
  TitledBorder titledBorder1;
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  BorderLayout borderLayout18 = new BorderLayout();
  JPanel plotPanel = new JPanel();
  JPanel gpSourcePanel = new JPanel();
  JPanel gpDataPanel = new JPanel();
  TitledBorder titledBorder2;
  Border border1;
  TitledBorder titledBorder3;
  Border border2;
  Border border3;
  JTextArea gpSrc;
  JPanel jPanel16 = new JPanel();
  JButton redraw = new JButton();
  BorderLayout borderLayout19 = new BorderLayout();
  BorderLayout borderLayout20 = new BorderLayout();
  JPanel jPanel19 = new JPanel();
  BorderLayout borderLayout21 = new BorderLayout();
  JButton exportEPS = new JButton();
  JPanel jPanel20 = new JPanel();
  JButton exportSrc = new JButton();
  BorderLayout borderLayout22 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  BorderLayout borderLayout23 = new BorderLayout();
  JTextArea gpData;
  BorderLayout borderLayout24 = new BorderLayout();
  JScrollPane jScrollPane2 = new JScrollPane();
  JLabel plot = new JLabel();
  Border border4;
  TitledBorder titledBorder4;
  Border border5;
  TitledBorder titledBorder5;
  Border border6;
  TitledBorder titledBorder6;
  Border border7;
  TitledBorder titledBorder7;
  /**
   * Groups pairing Auto with From on each axis so exactly one range mode is selected; refreshRange
   * reads autoX and autoY to enable the range fields.
   */
  ButtonGroup xrange = new ButtonGroup();
  ButtonGroup yrange = new ButtonGroup();
  JPanel jPanel17 = new JPanel();
  BorderLayout borderLayout25 = new BorderLayout();
  JButton load = new JButton();
  JPanel jPanel18 = new JPanel();
  BorderLayout borderLayout26 = new BorderLayout();
  JCheckBox xgrid = new JCheckBox();
  JPanel jPanel21 = new JPanel();
  BorderLayout borderLayout27 = new BorderLayout();
  JCheckBox ygrid = new JCheckBox();

  /**
   * Column widths are set after jbInit so the table exists. Column 0 (Visible) is capped at 48 and
   * column 1 (Legend) at 128 pixels. Any exception during setup is only printed, which can leave
   * the frame partly built.
   */
  public DiagramEditor(MainWindow mw) {
    super("Diagram Editor", true, true, true, true);
    mainWindow = mw;
    try {
      jbInit();
      table.getColumnModel().getColumn(1).setMaxWidth(128);
      table.getColumnModel().getColumn(0).setMaxWidth(48);
      table.getColumnModel().getColumn(1).setPreferredWidth(128);
      setSize(650, 490);
      // Centres the frame using the desktop size as it is at construction time.
      setLocation((mw.desktop.getWidth() - getWidth()) / 2, (mw.desktop.getHeight() - getHeight()) / 2);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adapts a Vector of DataSource objects to a three-column table. Callers change data directly
   * and then must call refresh for the table to see the change.
   */
  static class DataSourceDataModel extends AbstractTableModel 
  {
    Vector data;
    Vector listeners;
    private final DiagramEditor editor;

    DataSourceDataModel(DiagramEditor editor) 
    {
        this.editor = editor;

        listeners = new Vector();
        data = new Vector();

    }

    /**
     * Listeners are kept in this class's own Vector rather than in AbstractTableModel's list, so
     * only refresh notifies them; the inherited fireTable methods would not reach them.
     */
    public void addTableModelListener(TableModelListener l) 
    {
      listeners.add(l);
    }

    /**
     * Rows are turned into objects before anything is removed, then removed by object. Example:
     * rows {0,2} of [A,B,C] give toDel [A,C], leaving [B]. The caller must call refresh
     * afterwards.
     */
    public void deleteRows(int [] rows)
    {
      Vector toDel = new Vector(); //collect first so removals don't shift the row indices
      int i;
      for (i = 0; i < rows.length; i++)
        toDel.add(data.elementAt(rows[i]));
      Iterator it = toDel.iterator();
      while (it.hasNext())
        data.remove(it.next());
    }

    /**
     * The column class comes from row 0's value; a Boolean in column 0 makes JTable draw a check
     * box. With no rows, data.elementAt(0) throws ArrayIndexOutOfBoundsException.
     */
    public Class getColumnClass(int c) 
    {
    	return getValueAt(0, c).getClass();
    }

    public int getColumnCount() 
    {
      return 3;
    }

    public String getColumnName(int i) 
    {
      if (i == 0) return "Visible";
      if (i == 1) return "Legend";
      return "Data Source";
    }

    public int getRowCount() 
    {
      return data.size();
    }

    public Object getValueAt(int row, int col) 
    {
      // Column 0 is the enabled flag, column 1 the legend and column 2 the source's label.
      DataSource ds = (DataSource) data.elementAt(row);
      if (col == 0) return ds.enabled;
      if (col == 1) return ds.legend;
      return ds.getlabel();
    }

    /**
     * Only Visible and Legend can be edited; the Data Source column is read-only.
     */
    public boolean isCellEditable(int r, int c) 
    {
      return ((c == 0) || (c == 1));
    }

    /**
     * Sends a whole-table-changed event, since a TableModelEvent built from the model alone covers
     * all rows, so row additions, removals and edits are all picked up.
     */
    public void refresh() 
    {
      Iterator i = listeners.iterator();
      while (i.hasNext()) 
      {
        TableModelListener tml = (TableModelListener) i.next();
        tml.tableChanged(new TableModelEvent(this));
      }
    }

    /**
     * The value is written straight into the DataSource and the plot is redrawn, so ticking
     * Visible or renaming a legend updates the image at once.
     */
    public void setValueAt(Object val, int row, int col) 
    {
    	DataSource ds = (DataSource) data.elementAt(row);
      	if (col == 0)
      		ds.enabled = (Boolean) val;
      	else if (col == 1)
      		ds.legend = (String) val;

      	editor.redrawPlot();
    }
  }

  void addDS_actionPerformed(ActionEvent e) {
    // ads.selected is read as soon as setVisible returns; when it is null nothing is added, but
    // the table is still refreshed and the plot redrawn.
    AddDataSource ads = new AddDataSource(mainWindow);
    ads.setVisible(true);
    if (ads.selected != null)
      for (int i = 0; i < ads.selected.length; i++)
        dsm.data.add(ads.selected[i]);
    dsm.refresh();
    redrawPlot();
  }

  /**
   * The four range radio handlers only re-enable or disable the text fields; the plot is not
   * redrawn until something else triggers it.
   */
  void autoX_itemStateChanged(ItemEvent e) 
  {
    refreshRange();
  }

  void autoY_itemStateChanged(ItemEvent e) 
  {
    refreshRange();
  }

  void customX_itemStateChanged(ItemEvent e) 
  {
    refreshRange();
  }

  void customY_itemStateChanged(ItemEvent e) 
  {
    refreshRange();
  }

  /**
   * Runs gnuplot with an EPS terminal aimed at the chosen file. The same call also overwrites
   * tmp/data, tmp/script.gp and both text tabs. A cancelled chooser does nothing.
   */
  void exportEPS_actionPerformed(ActionEvent e) 
  {
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) 
      runGnuPlot("postscript eps", chooser.getSelectedFile().getAbsolutePath());
  }

  /**
   * Redraws first so the source and data tabs reflect the current settings before their text is
   * copied into the export dialog.
   */
  void exportSrc_actionPerformed(ActionEvent e) {
    redrawPlot();
    GPExport gpex = new GPExport();
    gpex.data = gpData.getText();
    gpex.script = gpSrc.getText();
    gpex.setVisible(true);
  }

  /**
   * ccline holds the header written by workspaceString and istring holds the series blocks. With
   * '$', space, tab, '=', ':', ';' and newline as delimiters, "$$$ DiagramEditor xrange=0;10
   * logscale=no ..." yields the tokens DiagramEditor, xrange, 0, 10, logscale, no and so on. A
   * header with too few tokens throws NoSuchElementException.
   */
  public void importFromString(String ccline, String istring) 
  {
    StringTokenizer stk = new StringTokenizer(ccline, "$ \t=:;\n");
    String token;
    token = stk.nextToken();//"DiagramEditor"
    token = stk.nextToken();//"xrange"
    token = stk.nextToken();
    // "auto" selects Auto; any other token is taken as the lower bound and the next token as the
    // upper bound.
    if (token.equals("auto")) 
    {
      autoX.setSelected(true);
      customX.setSelected(false);
    }
    else 
    {
      autoX.setSelected(false);
      customX.setSelected(true);
      xFrom.setText(token);
      xTo.setText(stk.nextToken());
    }
    token = stk.nextToken();//"logscale"
    // The logscale flag is on only when the token is exactly "yes".
    logX.setSelected(stk.nextToken().equals("yes"));

    token = stk.nextToken();//"yrange"
    token = stk.nextToken();
    if (token.equals("auto")) 
    {
      autoY.setSelected(true);
      customY.setSelected(false);
    }
    else 
    {
      autoY.setSelected(false);
      customY.setSelected(true);
      yFrom.setText(token);
      yTo.setText(stk.nextToken());
    }
    token = stk.nextToken();//"logscale"
    logY.setSelected(stk.nextToken().equals("yes"));
    // read datasources
    try 
    {

      BufferedReader reader = new BufferedReader(new StringReader(istring));
      String line = reader.readLine();
      while (line != null) 
      {
        // Skips lines until the next "$$" marker; a marker that is not a DataSource header is
        // passed over by the else branch below.
        while ((line != null) && (!line.startsWith("$$"))) 
          line = reader.readLine();
        if (line == null) break;
        if (line.startsWith("$$ DataSource")) 
        {
          DataSource ds = new DataSource();
          // Splitting on double quotes gives the text before the first quote, then the legend,
          // then the text between the quoted strings, then the name. A quote inside a legend or
          // name would shift these tokens.
          StringTokenizer stk2 = new StringTokenizer(line, "\"");
          String tok = stk2.nextToken();
          ds.legend = stk2.nextToken();
          tok = stk2.nextToken();
          ds.name = stk2.nextToken(); 
          // Switching delimiters to '=', space and quote skips one word and reads the next as the
          // enabled flag, which is true only for exactly "true".
          tok = stk2.nextToken("= \"");
          ds.enabled = new Boolean(stk2.nextToken().equals("true"));
          Vector xs = new Vector(),
          ys = new Vector();
          line = reader.readLine();
          // Reads data lines until the next "$$" line. That line is left in `line`, so the outer
          // loop examines it without reading past it.
          while ((line != null) && (!line.startsWith("$$"))) 
          {
            StringTokenizer st = new StringTokenizer(line, " \t\n");
            // Lines with fewer than two tokens, such as blanks, are skipped. Only the first two
            // tokens are used as x and y, and a non-numeric token throws NumberFormatException out
            // of this method.
            if (st.countTokens() < 2) 
            {
              line = reader.readLine();
              continue;
            }
            xs.add(new Double(Double.parseDouble(st.nextToken())));
            ys.add(new Double(Double.parseDouble(st.nextToken())));
            line = reader.readLine();
          }
          ds.xval = new double[xs.size()];
          ds.yval = new double[ys.size()];
          for (int i = 0; i < xs.size(); i++) 
          {
            ds.xval[i] = ((Double) xs.elementAt(i)).doubleValue();
            ds.yval[i] = ((Double) ys.elementAt(i)).doubleValue();
          }
          dsm.data.add(ds);
        }
        else line = reader.readLine();
      }
      reader.close();
    }
    catch (IOException ex) 
    {
    }
    // Every parsed series has already been appended to the existing list; the table and plot are
    // updated once at the end.
    dsm.refresh();
    redrawPlot();
  }

  /**
   * Builds the widget tree and wires each control to its adapter class.
   */
  private void jbInit() throws Exception 
  {
    tableScroll = new JScrollPane(table);
    tableScroll.setPreferredSize(new Dimension(50, 100));
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1, "Diagram");
    border2 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
    titledBorder2 = new TitledBorder(border2, "Data Source");
    border3 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
    titledBorder3 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140)), "Options");
    border4 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
    titledBorder4 = new TitledBorder(border4, "X Axis");
    border5 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
    titledBorder5 = new TitledBorder(border5, "Y axis");
    border6 = BorderFactory.createEmptyBorder();
    titledBorder6 = new TitledBorder(BorderFactory.createEmptyBorder(), "Range:");
    border7 = BorderFactory.createEmptyBorder();
    titledBorder7 = new TitledBorder(border7, "Range:");
    this.setTitle("Diagram Editor");
    // Resizing the frame reaches this_componentResized, which redraws so the GIF matches the new
    // label size.
    this.addComponentListener(new DiagramEditor_this_componentAdapter(this));
    this.getContentPane().setLayout(borderLayout1);
    diagramArea.setBorder(titledBorder1);
    diagramArea.setLayout(borderLayout18);
    dataPanel.setAutoscrolls(false);
    dataPanel.setBorder(titledBorder2);
    dataPanel.setLayout(borderLayout2);
    optionsPanel.setBorder(titledBorder3);
    optionsPanel.setLayout(borderLayout5);
    addDS.setToolTipText("Add new curve to the diagram");
    addDS.setText("Add...");
    addDS.addActionListener(new DiagramEditor_addDS_actionAdapter(this));
    jPanel1.setLayout(borderLayout3);
    removeDS.setToolTipText("Remove selected curves from the list");
    removeDS.setText("Remove");
    removeDS.addActionListener(new DiagramEditor_removeDS_actionAdapter(this));
    jPanel2.setLayout(borderLayout4);
    moreOpt.setToolTipText("Change more options, like line style, label of axes and legend placement");
    moreOpt.setText("More Options...");
    moreOpt.addActionListener(new DiagramEditor_moreOpt_actionAdapter(this));
    jPanel4.setBorder(titledBorder4);
    jPanel4.setLayout(borderLayout7);
    jPanel5.setLayout(borderLayout6);
    jPanel6.setBorder(titledBorder5);
    jPanel6.setLayout(borderLayout13);
    logX.setText("Logscale");
    logX.addActionListener(new DiagramEditor_logX_actionAdapter(this));
    jPanel7.setLayout(borderLayout8);
    autoX.setToolTipText("");
    // Auto starts selected and the From/to fields start disabled, matching what refreshRange would
    // set.
    autoX.setSelected(true);
    autoX.setText("Auto");
    autoX.addItemListener(new DiagramEditor_autoX_itemAdapter(this));
    jPanel7.setBorder(titledBorder6);
    customX.setText("From");
    customX.addItemListener(new DiagramEditor_customX_itemAdapter(this));
    jPanel8.setLayout(borderLayout9);
    jPanel9.setLayout(borderLayout10);
    jPanel10.setLayout(borderLayout11);
    xToLabel.setEnabled(false);
    xToLabel.setText("to");
    jPanel11.setLayout(borderLayout12);
    xTo.setEnabled(false);
    xTo.setText("");
    xTo.setColumns(4);
    borderLayout10.setHgap(4);
    borderLayout11.setHgap(4);
    xFrom.setEnabled(false);
    xFrom.setCaretPosition(0);
    xFrom.setText("");
    xFrom.setColumns(4);
    logY.setText("Logscale");
    logY.addActionListener(new DiagramEditor_logY_actionAdapter(this));
    jPanel12.setBorder(titledBorder7);
    jPanel12.setLayout(borderLayout14);
    autoY.setSelected(true);
    autoY.setText("Auto");
    autoY.addItemListener(new DiagramEditor_autoY_itemAdapter(this));
    jPanel13.setLayout(borderLayout15);
    customY.setText("From");
    customY.addItemListener(new DiagramEditor_customY_itemAdapter(this));
    jPanel14.setLayout(borderLayout16);
    yFrom.setEnabled(false);
    yFrom.setText("");
    yFrom.setColumns(4);
    jPanel15.setLayout(borderLayout17);
    yToLabel.setEnabled(false);
    yToLabel.setText("to");
    yTo.setEnabled(false);
    yTo.setText("");
    yTo.setColumns(4);
    borderLayout15.setHgap(4);
    borderLayout16.setHgap(4);
    borderLayout17.setHgap(4);
    plotPanel.setLayout(borderLayout19);
    redraw.setToolTipText("Refresh plot");
    redraw.setText("Redraw");
    redraw.addActionListener(new DiagramEditor_redraw_actionAdapter(this));
    jPanel16.setLayout(borderLayout20);
    jPanel19.setLayout(borderLayout21);
    exportEPS.setToolTipText("Export plot to eps format");
    exportEPS.setText("Export EPS");
    exportEPS.addActionListener(new DiagramEditor_exportEPS_actionAdapter(this));
    exportSrc.setToolTipText("Export gnuplot source of the plot");
    exportSrc.setText("Export Source");
    exportSrc.addActionListener(new DiagramEditor_exportSrc_actionAdapter(this));
    jPanel20.setLayout(borderLayout22);
    gpSourcePanel.setName("");
    gpSourcePanel.setLayout(borderLayout23);
    gpSrc = new JTextArea();
    gpSrc.setText("");
    gpDataPanel.setLayout(borderLayout24);
    gpData = new JTextArea();
    gpData.setText("");
    jPanel2.setVisible(true);
    plot.setHorizontalAlignment(SwingConstants.CENTER);
    plot.setHorizontalTextPosition(SwingConstants.CENTER);
    jPanel17.setForeground(Color.black);
    jPanel17.setLayout(borderLayout25);
    load.setToolTipText("Import data from an external file");
    load.setText("Import...");
    load.addActionListener(new DiagramEditor_load_actionAdapter(this));
    jPanel18.setLayout(borderLayout26);
    xgrid.setText("Grid");
    xgrid.addActionListener(new DiagramEditor_xgrid_actionAdapter(this));
    jPanel21.setLayout(borderLayout27);
    ygrid.setText("Grid");
    ygrid.addActionListener(new DiagramEditor_ygrid_actionAdapter(this));
    this.getContentPane().add(dataPanel, BorderLayout.SOUTH);
    this.getContentPane().add(optionsPanel, BorderLayout.EAST);
    optionsPanel.add(jPanel3, BorderLayout.SOUTH);
    this.getContentPane().add(diagramArea, BorderLayout.CENTER);
    diagramArea.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(plotPanel, "Graphical Plot");
    jTabbedPane1.add(gpSourcePanel, "GNUPlot Source");
    jTabbedPane1.add(gpDataPanel, "GNUPlot Data");
    dataPanel.add(jPanel1, BorderLayout.EAST);
    jPanel1.add(addDS, BorderLayout.NORTH);
    jPanel1.add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jPanel17, BorderLayout.CENTER);
    jPanel17.add(removeDS, BorderLayout.NORTH);
    jPanel2.add(load, BorderLayout.NORTH);
    dataPanel.add(tableScroll, BorderLayout.CENTER);
    jPanel3.add(moreOpt, null);
    optionsPanel.add(jPanel4, BorderLayout.NORTH);
    jPanel4.add(jPanel7, BorderLayout.CENTER);
    jPanel4.add(jPanel18, BorderLayout.SOUTH);
    jPanel18.add(logX, BorderLayout.WEST);
    jPanel18.add(xgrid, BorderLayout.EAST);
    optionsPanel.add(jPanel5, BorderLayout.CENTER);
    jPanel5.add(jPanel6, BorderLayout.NORTH);
    jPanel7.add(autoX, BorderLayout.NORTH);
    jPanel7.add(jPanel8, BorderLayout.SOUTH);
    jPanel8.add(customX, BorderLayout.WEST);
    jPanel8.add(jPanel9, BorderLayout.CENTER);
    jPanel9.add(xFrom, BorderLayout.WEST);
    jPanel9.add(jPanel10, BorderLayout.CENTER);
    jPanel10.add(xToLabel, BorderLayout.WEST);
    jPanel10.add(jPanel11, BorderLayout.CENTER);
    jPanel11.add(xTo, BorderLayout.CENTER);
    jPanel6.add(jPanel12, BorderLayout.CENTER);
    jPanel12.add(autoY, BorderLayout.NORTH);
    jPanel12.add(jPanel13, BorderLayout.SOUTH);
    jPanel13.add(customY, BorderLayout.WEST);
    jPanel13.add(jPanel14, BorderLayout.CENTER);
    jPanel14.add(yFrom, BorderLayout.WEST);
    jPanel14.add(jPanel15, BorderLayout.CENTER);
    jPanel15.add(yToLabel, BorderLayout.WEST);
    jPanel15.add(yTo, BorderLayout.CENTER);
    diagramArea.add(jPanel16, BorderLayout.SOUTH);
    jPanel16.add(redraw, BorderLayout.WEST);
    jPanel16.add(jPanel19, BorderLayout.CENTER);
    jPanel19.add(exportEPS, BorderLayout.WEST);
    jPanel19.add(jPanel20, BorderLayout.CENTER);
    jPanel20.add(exportSrc, BorderLayout.WEST);
    gpSourcePanel.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(gpSrc, null);
    gpDataPanel.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(gpData, null);
    plotPanel.add(plot, BorderLayout.CENTER);
    xrange.add(autoX);
    xrange.add(customX);
    yrange.add(autoY);
    yrange.add(customY);
    jPanel6.add(jPanel21, BorderLayout.SOUTH);
    jPanel21.add(logY, BorderLayout.WEST);
    jPanel21.add(ygrid, BorderLayout.EAST);
  }

  /**
   * Imports a whitespace-, comma-, semicolon- or colon-separated table in two passes. Column 0 is
   * x and every other column becomes its own series. Example: a first data line "0 1.5 2.5" gives
   * fieldnum 3, so two series named "field 1" and "field 2" are made, each with linenum points.
   */
  void load_actionPerformed(ActionEvent e) 
  {
    JFileChooser loader = new JFileChooser("models/");
    if (loader.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      try 
      {
        BufferedReader reader = new BufferedReader(new FileReader(loader.getSelectedFile()));
        String line = reader.readLine();
        int linenum = 0, fieldnum = -1;
        String delim = " \t\n;,:";
        while (line != null) 
        {
          StringTokenizer stk = new StringTokenizer(line, delim);
          // Blank lines are skipped in both passes. A line whose first token starts with '#' is a
          // comment; leading spaces do not matter because the tokenizer skips them.
          if (!stk.hasMoreTokens())
          	{line = reader.readLine(); continue;}
          String first = stk.nextToken();
          if (!first.startsWith("#")) 
          {
            linenum++;
            // The column count is taken from the first data line only and includes the x column.
            if (fieldnum == -1) 
            {
              fieldnum = 1;
              while (stk.hasMoreTokens()) {
                fieldnum++;
                stk.nextToken();
              }
            }
          }
          line = reader.readLine();
        }
        // With no data lines fieldnum is still -1, and new DataSource[-2] throws
        // NegativeArraySizeException, which is caught below. A single-column file gives zero
        // series and adds nothing.
        DataSource ds[] = new DataSource[fieldnum - 1];
        for (int i = 0; i < fieldnum - 1; i++) 
        {
          ds[i] = new DataSource();
          ds[i].enabled = new Boolean(true);
          ds[i].legend = "field " + (i + 1);
          ds[i].name = "field " + (i + 1) + " @" + loader.getSelectedFile().getName();
          ds[i].xval = new double[linenum];
          ds[i].yval = new double[linenum];
        }
        reader.close();

        // Second pass: the file is reopened to fill the arrays sized in the first pass. ix stays
        // below linenum because both passes count the same lines.
        reader = new BufferedReader(new FileReader(loader.getSelectedFile()));
        line = reader.readLine();
        int ix = 0;
        while ((line != null) && (ix < linenum)) 
        {
          StringTokenizer stk = new StringTokenizer(line, delim);
          if (!stk.hasMoreTokens())
          	{line = reader.readLine(); continue;}
          String first = stk.nextToken();
          if (!first.startsWith("#")) 
          {
            double xval = Double.parseDouble(first);
            for (int j = 0; j < fieldnum - 1; j++) 
            {
              ds[j].xval[ix] = xval;
              // A row with fewer columns than the first data line throws NoSuchElementException;
              // extra columns are ignored.
              ds[j].yval[ix] = Double.parseDouble(stk.nextToken());
            }
            ix++;
          }
          line = reader.readLine();
        }
        reader.close();
        // Series are added only after both passes succeed, so a bad file leaves the list
        // unchanged.
        for (int i = 0; i < ds.length; i++)
          dsm.data.add(ds[i]);
        dsm.refresh();
        redrawPlot();
      }
      catch (IOException | RuntimeException ex) 
      {
        JOptionPane.showMessageDialog(this, "Data series import error!\n(" + ex.toString() + ")", "Error reading file!", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  void logX_actionPerformed(ActionEvent e) {
    redrawPlot();
  }

  void logY_actionPerformed(ActionEvent e) {
    redrawPlot();
  }

  void moreOpt_actionPerformed(ActionEvent e) {
    // The options dialog is shown and the plot is redrawn as soon as setVisible returns.
    diagOptions.setVisible(true);
    redrawPlot();
  }

  /**
   * Renders the enabled series into a GIF the size of the label and shows it.
   */
  void redrawPlot() {
    File f = new File("tmp/plot.gif");
    // The old image is deleted first, so if gnuplot produces nothing, opening the file fails and
    // the label stays blank instead of showing a stale plot. This also covers runGnuPlot's early
    // return when no series is enabled.
    f.delete();
    // The terminal size is the label's current pixel size, so the image fills the plot tab. For a
    // 600x400 label the terminal is "gif small size 600,400".
    this.runGnuPlot("gif small size " + plot.getSize().width + "," + plot.getSize().height, "tmp/plot.gif");
    plot.setIcon(null);
    try 
    {
      FileImageInputStream fiis = new FileImageInputStream(new File("tmp/plot.gif"));
      BufferedImage bi = ImageIO.read(fiis);
      if (bi != null)
        plot.setIcon(new ImageIcon(bi));
      else
        fiis.close(); // ImageIO.read closes the stream itself only when it finds an image
    }
    catch (IOException ex) {}
  }

  void redraw_actionPerformed(ActionEvent e) 
  {
    redrawPlot();
  }

  /**
   * Each axis is handled on its own: its From field, to field and "to" label are enabled only
   * while Auto is not selected.
   */
  void refreshRange() 
  {
    boolean ax = autoX.isSelected(),
            ay = autoY.isSelected();
    xFrom.setEnabled(!ax);
    xTo.setEnabled(!ax);
    xToLabel.setEnabled(!ax);
    yFrom.setEnabled(!ay);
    yTo.setEnabled(!ay);
    yToLabel.setEnabled(!ay);
  }

  void removeDS_actionPerformed(ActionEvent e) 
  {
    // Only YES deletes rows; NO and CANCEL leave the list alone.
    int sure = JOptionPane.showConfirmDialog(this, "Are you sure to delete the selected rows?", "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION);
    if (sure == JOptionPane.YES_OPTION) 
    {
      // With no rows selected the array is empty, so nothing is removed, but the table and plot
      // are still refreshed.
      dsm.deleteRows(table.getSelectedRows());
      dsm.refresh();
      redrawPlot();
    }
  }

  /**
   * Builds the gnuplot data text and script from the enabled series and the axis controls, shows
   * them in the two text tabs, writes them under tmp/ with the given terminal and output
   * prepended, and then blocks until bin/gnuplot exits.
   */
  void runGnuPlot(String terminal, String output) 
  {
    StringBuffer dataFile = new StringBuffer("");
    String commandFile = "";
    String style = diagOptions.linestyle;
    String plotLine = "plot ";
    int index = 0;
    Iterator i = dsm.data.iterator();
    boolean donotredraw = true;
    // Each enabled source adds one data block and one plot clause. index counts only enabled
    // sources, so with A enabled, B disabled and C enabled, index 0 is A and index 1 is C.
    while (i.hasNext()) 
    {
      DataSource ds = (DataSource) i.next();
      if (ds.enabled)
      {
        if (index > 0) 
          plotLine += ", ";
        // single quotes are doubled so the legend stays inside the gnuplot string
        plotLine += "'tmp/data' index " + (index++) + " t '" + String.valueOf(ds.legend).replace("'", "''") + "'" + " " + style;
        dataFile.append("# " + ds.toString() + "\n");
        dataFile.append(ds.content());
        // gnuplot's index option counts blocks separated by blank-line pairs, so the blocks must
        // be written in the same order as the index counter.
        dataFile.append("\n\n");
        donotredraw = false;
      }
    }
    // With no enabled series the method only clears the icon. No files are written, gnuplot is not
    // run, and both text tabs keep their previous content.
    if (donotredraw) 
    {
      plot.setIcon(null);
      return;
    }
    if (logX.isSelected())
      commandFile += "set logscale x\n";
    if (logY.isSelected())
      commandFile += "set logscale y\n";
    if (xgrid.isSelected())
      commandFile += "set grid xtics\n";
    if (ygrid.isSelected())
      commandFile += "set grid ytics\n";
    // Range bounds are copied verbatim from the text fields; they are not parsed or checked here.
    if (!autoX.isSelected())
      commandFile += "set xrange [" + xFrom.getText() + ":" + xTo.getText() + "]\n";
    if (!autoY.isSelected())
      commandFile += "set yrange [" + yFrom.getText() + ":" + yTo.getText() + "]\n";
    // Extra option lines come after the range settings and before the plot command, which must be
    // the last line.
    commandFile += diagOptions.getScriptLines();
    commandFile += plotLine + "\n";
    // The text tabs show the script without the terminal and output lines; those are added only to
    // the copy written to disk.
    gpSrc.setText(commandFile);
    gpSrc.setCaretPosition(0);
    gpData.setText(dataFile.toString());
    gpData.setCaretPosition(0);

    // Single quotes in the output path are doubled so the path stays inside gnuplot's quoted
    // string.
    commandFile = "set terminal " + terminal + "\n" + "set output '" + output.replace("'", "''") + "'\n" + commandFile;
    try 
    {
      // Paths are relative to the working directory, so a tmp directory must exist there. If
      // writing fails, an error dialog is shown and the method still goes on to run gnuplot.
      FileWriter fwd = new FileWriter("tmp/data");
      FileWriter fws = new FileWriter("tmp/script.gp");
      fwd.write(dataFile.toString());
      fws.write(commandFile);
      fwd.close();
      fws.close();
    }
    catch (IOException ex) 
    {
      JOptionPane.showMessageDialog(this, ex.toString(), "Could not write gnuplot files!", JOptionPane.ERROR_MESSAGE);
    }

    try 
    {
      // waitFor makes the caller wait for gnuplot to finish, so redrawPlot can read the GIF right
      // after this returns. An IOException here means the program could not be started.
      Process p = Runtime.getRuntime().exec("bin/gnuplot tmp/script.gp");
      p.waitFor();
    }
    catch (IOException ex) 
    {
      JOptionPane.showMessageDialog(this, ex.toString(), "gnuplot not found!", JOptionPane.ERROR_MESSAGE);
    }
    catch (InterruptedException ex2)
    {
      JOptionPane.showMessageDialog(this, ex2.toString(), "Error while executing gnuplot.exe!", JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Every resize event runs gnuplot again at the new label size.
   */
  void this_componentResized(ComponentEvent e) 
  {
    redrawPlot();
  }

  /**
   * Writes a header such as "$$$ DiagramEditor xrange=auto logscale=no  yrange=0;10 logscale=no "
   * followed by a newline and each series' exportString. Only the ranges and logscale flags go
   * into the header. The ';' between bounds and the '=' signs are delimiters in importFromString,
   * which reads this header back.
   */
  public String workspaceString() 
  {
    StringBuffer wstring = new StringBuffer("$$$ DiagramEditor xrange=");
    if (autoX.isSelected()) 
      wstring.append("auto");
    else 
      wstring.append("" + xFrom.getText() + ";" + xTo.getText());
    if (logX.isSelected()) 
      wstring.append(" logscale=yes ");
    else wstring.append(" logscale=no ");
    wstring.append(" yrange=");
    if (autoY.isSelected()) 
      wstring.append("auto");
    else 
      wstring.append("" + yFrom.getText() + ";" + yTo.getText());
    if (logY.isSelected()) 
      wstring.append(" logscale=yes ");
    else wstring.append(" logscale=no ");
    wstring.append("\n");
    Iterator i = dsm.data.iterator();
    while (i.hasNext()) 
    {
      DataSource dsrc = (DataSource) i.next();
      wstring.append(dsrc.exportString());
    }
    return wstring.toString();
  }

  void xgrid_actionPerformed(ActionEvent e) {
    redrawPlot();
  }

  void ygrid_actionPerformed(ActionEvent e) {
    redrawPlot();
  }
}
