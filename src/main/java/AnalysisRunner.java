/*
 * A Swing window that starts either a moment or a distribution analysis, shows its progress and
 * solver messages, and feeds result rows into a data series. One of the two execute methods opens
 * the window, registers it as analysis listener on the model, marks the series as changing,
 * records the start time and calls start on a RunMomAnalysis or RunDistrAnalysis object. After
 * that, the listener callbacks start, addResults, updateStatus and finish drive the display. The
 * Stop button and closing the window both abort the model's analyser process and may delete the
 * data series. The series' changing flag stays true from an execute call until finish or an abort.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AnalysisRunner extends JFrame implements MRMAnalysisListener {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton stop = new JButton();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JLabel loverall = new JLabel();
    JProgressBar overallprogress = new JProgressBar();
    JPanel jPanel4 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel jPanel5 = new JPanel();
    BorderLayout borderLayout4 = new BorderLayout();
    JPanel jPanel6 = new JPanel();
    JLabel lsubtask = new JLabel();
    JProgressBar subtaskprogress = new JProgressBar();
    Border border1;
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextArea messages = new JTextArea();
    Border border2;
    JCheckBox closeatfinish = new JCheckBox();
    TitledBorder titledBorder1;
    BorderLayout borderLayout5 = new BorderLayout();
    JPanel jPanel7 = new JPanel();
    /**
     * Taken from the analyser in the constructor; used to register this window as listener and to
     * reach the running analyserProcess.
     */
    MRM model;
    MRMAnalyser myAnalyser=null;
    /**
     * At most one of momAnalysis and distrAnalysis is set, by the matching execute method;
     * addResults ignores results while both are still null.
     */
    RunMomAnalysis momAnalysis=null;
    RunDistrAnalysis distrAnalysis=null;
    DataSeries myDS;
    /**
     * Set only by the abort paths, so that finish does not hide the window automatically after a
     * user stop.
     */
    boolean stopped = false;
    JPanel jPanel8 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    Border border3;
    JPanel jPanel9 = new JPanel();
    JPanel jPanel10 = new JPanel();
    JLabel elapsed = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel remaining = new JLabel();
    JLabel jLabel4 = new JLabel();
    Border border4;
    TitledBorder titledBorder2;
    Border border5;
    TitledBorder titledBorder3;

    public AnalysisRunner(MRMAnalyser mrma,DataSeries ds) throws
            HeadlessException {
        myDS = ds;
        myAnalyser = mrma;
        // The cast assumes the options map holds this entry with a Boolean value; a missing entry
        // or another type throws here, before the try block below.
        Boolean b = (Boolean)((Option)MainWindow.options.get(
                "Close analysis window when finished")).getValue();
        closeatfinish.setSelected(b.booleanValue());
        try {
            model = mrma.model;
            jbInit();
            setSize(350, 300);
            // Centres the window on screen, e.g. a 1920x1080 screen and a 350x300 window give
            // location (785, 390).
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine = getSize();
            setLocation((screen.width - mine.width) / 2,
                        (screen.height - mine.height) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends result rows to the data series, but only once an analysis has been started; null
     * arrays are dropped.
     */
    public void addResults(double[][] newResults) {
        if (newResults != null && (momAnalysis != null || distrAnalysis != null)){
            myDS.addItems(newResults);
        }
    }

    /**
     * Resets both bars and labels before starting, so a reused window does not show the previous
     * run's state.
     */
    public void executeDistributionAnalysis(double x, double start, double end,
                                            int steps, boolean normalized
                                            , boolean isAR) {
        setVisible(true);
        model.addAnalysisListener(this);
        overallprogress.setValue(0);
        subtaskprogress.setValue(0);
        loverall.setText(" ");
        lsubtask.setText(" ");
        myDS.changing = true;
        distrAnalysis = new RunDistrAnalysis(this, model, myDS.usedPS,x,start,end,steps, normalized,isAR);
        // The start time is taken just before the run starts; updateStatus and finish measure
        // elapsed and total time from it.
        startTime = System.currentTimeMillis();
        distrAnalysis.start();
        toFront();
    }

    /**
     * Unlike the distribution variant, this also passes the series' running and cols values to the
     * runner.
     */
    public void executeMomentAnalysis(double start, double end, int steps,
                                      boolean norm,boolean isAR) {
        setVisible(true);
        model.addAnalysisListener(this);
        overallprogress.setValue(0);
        subtaskprogress.setValue(0);
        loverall.setText(" ");
        lsubtask.setText(" ");
        myDS.changing = true;
        momAnalysis = new RunMomAnalysis(this, model, myDS.usedPS, myDS.running, start, end, steps, myDS.cols, norm,isAR);
        startTime = System.currentTimeMillis();
        momAnalysis.start();
        toFront();
    }

    public void finish() {
        toFront();
        // Guarded because selecting row 0 of an empty table throws IllegalArgumentException.
        if (myDS.table.getRowCount()>0) {
            myDS.table.setRowSelectionInterval(0,0);
        }
        // From here on the same button serves as a close button; its handler runs the same abort
        // check as before.
        stop.setText("Close");
        stop.setToolTipText("Close window");
        long endTime = System.currentTimeMillis();
        messages.append("\nFinished, total time = "+(endTime-startTime)+"ms");
        // Moving the caret to the end scrolls the message area to the newly appended line.
        messages.setCaretPosition(messages.getText().length());
        // Setting maximum and value to 1 shows both bars as full whatever totals the last status
        // update used.
        overallprogress.setMaximum(1);
        overallprogress.setValue(1);
        subtaskprogress.setMaximum(1);
        subtaskprogress.setValue(1);
        myDS.changing = false;

        // A window the user stopped stays visible so the final message can be read.
        if (!stopped &&closeatfinish.isSelected())
            setVisible(false);
    }

    /**
     * Builds the layout: the overall label and bar at the top, the subtask label and bar, the
     * message area and the elapsed/remaining row in the centre, and the checkbox and Stop button
     * at the bottom.
     */
    private void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        border2 = BorderFactory.createEmptyBorder();
        titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
                Color.white, new Color(148, 145, 140)), "Current Analysis");
        border3 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        border4 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(178, 178, 178));
        titledBorder2 = new TitledBorder(border4,"Messages");
        border5 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        titledBorder3 = new TitledBorder(border5,"Messages");
        setTitle("Preparing Analysis...");
        this.addWindowListener(new AnalysisRunner_this_windowAdapter(this));
        this.getContentPane().setLayout(borderLayout1);
        // Disabled until the start callback signals that the analysis is actually running.
        stop.setEnabled(false);
        stop.setToolTipText("Abort analysis");
        stop.setText("Stop Analysis");
        stop.addActionListener(new AnalysisRunner_stop_actionAdapter(this));
        jPanel2.setLayout(borderLayout2);
        jPanel2.setBorder(border1);
        // The maximum of 1000 only applies until the first updateStatus call replaces it with the
        // real total.
        overallprogress.setMaximum(1000);
        jPanel4.setLayout(borderLayout3);
        jPanel5.setLayout(borderLayout4);
        lsubtask.setText(" ");
        loverall.setText(" ");
        jPanel5.setBorder(border3);
        messages.setText("");
        jScrollPane1.setBorder(titledBorder3);
        jScrollPane1.setToolTipText("Messages of the solver");
        subtaskprogress.setMaximum(1000);
        closeatfinish.setToolTipText(
                "When selected, this window will be closed automatically after analysis");
        closeatfinish.setText("Close at finish");
        jPanel1.setLayout(borderLayout5);
        jPanel8.setLayout(gridLayout1);
        // Two columns put the elapsed and remaining time panels side by side.
        gridLayout1.setColumns(2);
        elapsed.setText("0s");
        jLabel2.setText("Time elapsed:");
        jLabel4.setText("Remaining:");
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(closeatfinish, BorderLayout.WEST);
        this.getContentPane().add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jPanel3,  BorderLayout.NORTH);
        jPanel3.add(loverall, null);
        jPanel2.add(overallprogress,  BorderLayout.SOUTH);
        this.getContentPane().add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(jPanel5, BorderLayout.NORTH);
        jPanel5.add(jPanel6, BorderLayout.CENTER);
        jPanel6.add(lsubtask, null);
        jPanel5.add(subtaskprogress,  BorderLayout.SOUTH);
        jPanel4.add(jScrollPane1, BorderLayout.CENTER);
        jPanel4.add(jPanel8,  BorderLayout.SOUTH);
        jPanel8.add(jPanel9, null);
        jPanel9.add(jLabel2, null);
        jPanel9.add(elapsed, null);
        jPanel8.add(jPanel10, null);
        jPanel10.add(jLabel4, null);
        jPanel10.add(remaining, null);
        jScrollPane1.getViewport().add(messages, null);
        jPanel1.add(jPanel7, BorderLayout.CENTER);
        jPanel7.add(stop, null);
    }

    /**
     * Listener callback for the moment the analysis begins; it makes aborting possible.
     */
    public void start() {
        setTitle("Running Analysis...");
        stop.setEnabled(true);
    }

    /**
     * Aborts only if the model still has an analyser process. If rows were already produced, the
     * user chooses whether to delete the series; an empty series is deleted without asking. The
     * window is hidden in every case.
     */
    void stop_actionPerformed(ActionEvent e) {
        if (model.analyserProcess != null) {
            stopped = true;
            model.analyserProcess.abort();
            myDS.changing = false;
            if (myDS.dm.getRowCount()>0) {
                int retval = JOptionPane.showConfirmDialog(this,"Delete results computed so far?","Confirmation",JOptionPane.YES_NO_OPTION);
                if (retval == JOptionPane.YES_OPTION) {
                    myAnalyser.delDataSeries(myDS);
                }
            } else {
                myAnalyser.delDataSeries(myDS);
            }
        }
        setVisible(false);
    }

    /**
     * Same abort logic as the Stop button, minus the setVisible call; the JFrame's default close
     * operation hides the window anyway.
     */
    void this_windowClosing(WindowEvent e) {
        if (model.analyserProcess != null) {
            stopped = true;
            model.analyserProcess.abort();
            myDS.changing = false;
            if (myDS.dm.getRowCount()>0) {
                int retval = JOptionPane.showConfirmDialog(this,"Delete results computed so far?","Confirmation",JOptionPane.YES_NO_OPTION);
                if (retval == JOptionPane.YES_OPTION) {
                    myAnalyser.delDataSeries(myDS);
                }
            } else {
                myAnalyser.delDataSeries(myDS);
            }
        }
    }
    long startTime;
    /**
     * Elapsed milliseconds at the point where the remaining-time baseline was last set.
     */
    private long lasttime;
    /**
     * The out argument replaces the whole message text, so callers pass the complete log each
     * time, not just new lines. Bar maxima are reset on every call, so totals may change between
     * calls.
     */
    public void updateStatus(String overalltxt, int overalltotal,
                             int overallcompl,
                             String subtxt, int subtasktotal, int subtaskcompl,
                             String out) {
        overallprogress.setMaximum(overalltotal);
        overallprogress.setValue(overallcompl);
        loverall.setText(overalltxt);
        subtaskprogress.setMaximum(subtasktotal);
        subtaskprogress.setValue(subtaskcompl);
        lsubtask.setText(subtxt);
        messages.setText(out);
        messages.setCaretPosition(out.length());
        // Splits milliseconds into parts, e.g. 3,725,400 ms gives hours 1, mins (125,400)/60,000 =
        // 2, secs 5,400/1000 = 5, shown as "1h 2m 5s"; leading zero parts are omitted.
        long etime = System.currentTimeMillis()-startTime;
        long hours = etime/3600000L;
        long mins = (etime-hours*3600000L)/60000L;
        long secs = (etime-hours*3600000L-mins*60000L)/1000L;
        if (hours > 0) {
            elapsed.setText(""+hours+"h "+mins+"m "+secs+"s");
        } else {
            if (mins > 0) {
                elapsed.setText(""+mins+"m "+secs+"s");
            } else {
                elapsed.setText(""+secs+"s");
            }
        }
        // the remaining time estimate is only updated once subtask progress is known
        if ( (subtaskcompl != 0 && subtasktotal != 0) || (laststat != 0)) {
            // Counters falling back to zero after progress was seen mark a new subtask. The
            // baseline is reset to zero completed at the current time, and the estimate shows n/a
            // until progress resumes.
            if (subtaskcompl == 0 || subtasktotal == 0) {
                remaining.setText("n/a");
                laststat = 0;
                lasttime = etime;
                System.out.println("reset");
            } else {
                // Recomputing only when the count has moved keeps ncompl from being zero, which
                // would divide by zero in the next step.
                if (subtaskcompl != laststat) {
                    long ntime = etime - lasttime;
                    // ncompl is the share of the work left at the baseline that was done since
                    // then. Dividing the interval by it extrapolates the time for that whole
                    // remainder, and subtracting the interval gives what is left. Example:
                    // laststat 20, total 100, now 60, 8000 ms since the baseline: ncompl = 40/80 =
                    // 0.5, rtime = 16000 - 8000 = 8000 ms, shown as "8s".
                    double ncompl = ( (double) subtaskcompl - laststat) /
                            (subtasktotal - laststat);
                    long rtime = Math.round(ntime/ncompl) - ntime;
                    // Each estimate moves the baseline forward, so the next estimate only uses the
                    // rate of the latest interval.
                    lasttime = etime;
                    laststat = subtaskcompl;
                    hours = rtime/3600000L;
                    mins = (rtime-hours*3600000L)/60000L;
                    secs = (rtime-hours*3600000L-mins*60000L)/1000L;
                    if (hours>0) {
                        remaining.setText(""+hours+"h "+mins+"m "+secs+"s");
                    } else {
                        if (mins>0) {
                            remaining.setText(""+mins+"m "+secs+"s");
                        } else {
                            remaining.setText(""+secs+"s");
                        }
                    }
                }
            }
        }
    }

    /**
     * Subtask completion count at the current baseline; 0 means no baseline yet, which keeps the
     * estimate block skipped until progress first appears.
     */
    private int laststat;

}
