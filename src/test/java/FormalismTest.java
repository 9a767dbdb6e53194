/*
 * Checks formalism models: that valid text passes, which constants and states it yields, which
 * message each kind of error gives, and that drawing the state space leaves its image and graph
 * files. The model helper creates a non-raw instance of a type and sets its text; checkMessage
 * turns a null result into an empty string so assertions can test it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Formalism models through the stand-ins of bin/compilerule, bin/statespacegeneration and bin/drawstates. */
public class FormalismTest {
  /**
   * x = 0..2 and y = 0..1 with x + y <= 2 leave five states, (0,0), (0,1), (1,0), (1,1) and (2,0);
   * (2,1) is cut off.
   */
  static final String PRS = "type = prs;\n"
      + "Const\n\tlambda = 2;\n\tmu = 3;\n"
      + "Var\n\tx = 0..2;\n\ty = 0..1;\n"
      + "State\n\tx + y <= 2;\n"
      + "Matrix Q\n\tx + y < 2 -> (x+1, y) : lambda;\n\tx > 0 -> (x-1, y) : mu*x;\n\ty == 0 && x < 2 -> (x, 1) : 1;\n"
      + "Vector R\n\tx;\n"
      + "Vector P0\n\tx == 0 && y == 0 : 1;\n";

  /**
   * The false argument gives a formalism model, edited as text in modelDef.
   */
  static MRM model(MRMType type, String text) {
    MRM mrm = type.getInstance("f.frm", "f.frm", false);
    mrm.modelDef.setText(text);
    return mrm;
  }

  @Test(timeout = 60000)
  public void prsModelChecksAndListsConstantsAndStates() {
    MRM mrm = model(new PRSType(), PRS);
    assertNull(mrm.checkModel());
    MRMParameterSet ps = mrm.getParameterSet();
    assertEquals(2, ps.parameters.size());
    assertEquals(2.0, ps.getParameter("lambda").value, 0);
    assertEquals(3.0, ps.getParameter("mu").value, 0);
    String html = mrm.getStateSpaceHTMLString();
    // Splitting on the cell tag yields one piece more than there are cells, hence the - 1.
    assertEquals(5, html.split("<TD align=center>").length - 1);
    for (String state : new String[] {"0: x=0, y=0", "1: x=0, y=1", "2: x=1, y=0", "3: x=1, y=1", "4: x=2, y=0"})
      assertTrue(state, html.contains(state + "</TD>"));
  }

  @Test(timeout = 60000)
  public void pilModelChecks() {
    String pil = "type = pil;\nConst\n\tmu = 1.5;\nVar\n\tx = 0..1;\nState\nMatrix Q\n\tx == 0 -> (1) : mu;\n"
        + "Vector R\n\t1;\nVector Alpha\n\tx == 0 : 1;\n";
    assertNull(model(new PILType(), pil).checkModel());
  }

  @Test(timeout = 60000)
  public void checkModelReportsCompilerMessageAndWrongType() {
    // From (1,0) the changed rule leads to x = 3, outside x = 0..2.
    String bad = checkMessage(new PRSType(), PRS.replace("(x+1, y)", "(x+2, y)"));
    assertTrue(bad, bad.startsWith("Error in Q matrix definition!\nIn statement 'x + y < 2 -> (x+2, y) : lambda;'"));
    assertTrue(bad, bad.contains("is no state"));
    // nu is declared nowhere in Const.
    assertTrue(checkMessage(new PRSType(), PRS.replace("mu*x", "nu*x")).contains("unknown name 'nu'"));
    // replace changes both ": 1;" endings, so P0 sums to 0.5 and its check fails.
    assertTrue(checkMessage(new PRSType(), PRS.replace(": 1;\n", ": 0.5;\n")).startsWith("Error in p0 vector definition!"));
    // The text says type = prs, which an SO type rejects.
    assertTrue(checkMessage(new SOType(), PRS).startsWith("Bad type specification (prs)"));
  }

  static String checkMessage(MRMType type, String text) {
    String s = model(type, text).checkModel();
    return s == null ? "" : s;
  }

  @Test(timeout = 60000)
  public void drawStateSpaceLeavesGifOfRawAndFormalismModel() throws Exception {
    // A raw PIL model with one Q line from 0 to 1 at rate 2 and one vector entry.
    MRM raw = new PILType().getInstance("r.rrm", "r.rrm", true);
    ((UMatrix) raw.matrices.get(0)).addLine(0, 1, 2.0);
    ((UVector) raw.vectors.get(0)).addLine(0, 1.0);
    drawn(raw);
    drawn(model(new PRSType(), PRS));
  }

  static void drawn(MRM mrm) throws InterruptedException {
    // The answer thread starts before showStateSpace opens its modal dialog; join waits until it
    // has been disposed before the files are checked.
    Thread answer = Gui.answer(IconDialog.class, d -> d.dispose());
    mrm.showStateSpace();
    answer.join();
    assertTrue(new File(mrm.tmpdir + "/states.gif").length() > 0);
    assertTrue(new File(mrm.tmpdir + "/states.dot").length() > 0);
  }
}
