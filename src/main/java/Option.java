/**
 * Holds one named setting with a type code from the constants below, a default and a current
 * value. The constructor starts the value at the default, and setValue replaces it without
 * checking it against the type. The choice list and description stay null until added.
 */
public class Option
{
	public static final int BOOL = 1;
	public static final int CHOICE = 4;
	public static final int DOUBLE = 3;
	public static final int STRING = 2;

	String[ ] choice = null;
	Object def;
	String description = null;
	String name;
	int type;
	Object value;

	public Option( String name, int type, Object def )
	{
		this.name = name;
		this.type = type;
		this.def = def;
		this.value = def;

	}

	public void addChoice( String[ ] choice )
	{
		this.choice = choice;
	}

	public void addDescription( String descr )
	{
		description = descr;
	}

	public String[ ] getChoice()
	{
		return choice;
	}

	public Object getDefault()
	{
		return def;
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue( Object val )
	{
		value = val;
	}

}
