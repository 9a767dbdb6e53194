/**
 * Holds a static color-scheme choice for info dialogs and a table of four colors per scheme.
 * changeColor fills a template's placeholders from that table. The constructor creates both static
 * fields, so it must run before changeColor is called. Each new instance replaces both fields.
 */
public class ColorChanger {
	public final static int BG=0;
	public final static int TEXT=1;
	public final static int TABLE1=2;
	public final static int TABLE2=3;
	static Option color;
	/**
	 * Rows are indexed by the choice index and follow the order of the names array. Columns are
	 * indexed by BG, TEXT, TABLE1 and TABLE2.
	 */
	static String[][] icolors;

	public ColorChanger() {
		color=new Option("Colors of Info Dialogs",Option.CHOICE,new Integer(0));
		String[] colors=new String[6];
		colors[0]="Gray";
		colors[1]="Yellow";
		colors[2]="Red";
		colors[3]="Green";
		colors[4]="Blue";
		colors[5]="Pink (dangerous!)";
		icolors=new String[6][];
		icolors[0]=new String[4];
		icolors[0][ColorChanger.BG]="#aaaaaa";
		icolors[0][ColorChanger.TEXT]="#000000";
		icolors[0][ColorChanger.TABLE1]="#cccccc";
		icolors[0][ColorChanger.TABLE2]="#eeeeee";
		icolors[1]=new String[4];
		icolors[1][ColorChanger.BG]="#ffff00";
		icolors[1][ColorChanger.TEXT]="#000000";
		icolors[1][ColorChanger.TABLE1]="#EEEE77";
		icolors[1][ColorChanger.TABLE2]="#FFFF77";
		icolors[2]=new String[4];
		icolors[2][ColorChanger.BG]="#ff2222";
		icolors[2][ColorChanger.TEXT]="#000000";
		icolors[2][ColorChanger.TABLE1]="#cc2222";
		icolors[2][ColorChanger.TABLE2]="#ee2222";
		icolors[3]=new String[4];
		icolors[3][ColorChanger.BG]="#22ff22";
		icolors[3][ColorChanger.TEXT]="#000000";
		icolors[3][ColorChanger.TABLE1]="#22cc22";
		icolors[3][ColorChanger.TABLE2]="#22ee22";
		icolors[4]=new String[4];
		icolors[4][ColorChanger.BG]="#7777ff";
		icolors[4][ColorChanger.TEXT]="#000000";
		icolors[4][ColorChanger.TABLE1]="#5555cc";
		icolors[4][ColorChanger.TABLE2]="#6666ff";
		icolors[5]=new String[4];
		icolors[5][ColorChanger.BG]="#ffbbbb";
		icolors[5][ColorChanger.TEXT]="#000000";
		icolors[5][ColorChanger.TABLE1]="#ffdddd";
		icolors[5][ColorChanger.TABLE2]="#ff9999";
		color.addChoice(colors);
	}

	/**
	 * Uses the option's current index to pick a row. replaceAll treats placeholders as regular
	 * expressions; these contain no special characters, so each occurrence is replaced literally.
	 * For example, "%BG%%BG%" becomes the row's BG string written twice.
	 */
	public static String changeColor(String in) {
		String[] c=icolors[((Integer)color.getValue()).intValue()];
		String res=in.replaceAll("%BG%", c[BG]);
		res=res.replaceAll("%TEXT%", c[TEXT]);
		res=res.replaceAll("%TABLE1%", c[TABLE1]);
		res=res.replaceAll("%TABLE2%", c[TABLE2]);
		return res;
	}

}
