/*
 * Models one map location for move planning: its owner and home strings ("NNN" meaning none),
 * fleet and army adjacency tables, the unit and order on it, and scoring figures (risk, weight,
 * threat and support counts). create_adjacencies parses one token message into repeated add_adj
 * calls, which fill the army table or one of the fleet tables. The adjacency getters turn those
 * tables into Vectors of String[]{name, extra}, and unitCanMoveTo checks a destination against
 * them. Whether a province counts as sea, coastal or multi-coast is known only after its
 * adjacencies have been loaded.
 */
package dip;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Province
{
	private String name;
	/**
	 * "NNN" is the no-owner marker: isSC reports a supply center only when owner differs from it.
	 */
	private String owner;
	private String home;

	private boolean coastal;

	/**
	 * Coast names in the order first seen; index 0 selects flt1_adj and index 1 selects flt2_adj.
	 */
	Vector coasts;
	private boolean multicoasts;

	private float risk;
	private int   supports;
	private int   threats;

	private Vector uthreats;
	private Vector usupports;

	private float weight;

	/**
	 * Fleet adjacencies stored while no coast has been named; values are the extra token or "".
	 */
	private Hashtable flt_adj;
	private Hashtable flt1_adj;
	private Hashtable flt2_adj;
	/**
	 * Army adjacencies are keys only with "" values; an empty table is what makes isSea true.
	 */
	private Hashtable amy_adj;

	private Unit unit;
	private Order order;

	private boolean tacticalchecked_already;

	public Province(String name)
	{
		this.name = name;
		this.home = "NNN";
		this.owner = "NNN";

		unit = null;

		coastal = false;
		risk = 0;
		weight = 0;
		multicoasts = false;
		tacticalchecked_already = false;

		coasts = new Vector();
		flt_adj = new Hashtable();
		flt1_adj = new Hashtable();
		flt2_adj = new Hashtable();
		amy_adj = new Hashtable();
		uthreats = new Vector();
		usupports = new Vector();
	}


	public boolean isOwnerHomeCenter()
	{
		boolean isMine = false;
		if (owner.equals(home)) isMine = true;
		return isMine;
	}

	/**
	 * Sea is inferred purely from having no army neighbours, so this is only meaningful after
	 * create_adjacencies has run.
	 */
	public boolean isSea()
	{
		int size = amy_adj.size();
		boolean issea = true;
		if (size != 0) issea = false;
		return issea;
	}

	public void setTacticalCheckedAlready(boolean value)
	{
		tacticalchecked_already = value;
	}

	public boolean getTacticalCheckedAlready()
	{
		return tacticalchecked_already;
	}

	public boolean isSC()
	{
		boolean issc = true;
		if (owner.equals("NNN")) issc = false;
		return issc;
	}


	public Unit getUnit()
	{
		return unit;
	}

	public void disbandUnit()
	{
		unit = null;
	}

	public void setUnit(Unit u)
	{
		unit = u;
	}

	public void setOwner(String s)
	{
		owner = s;
	}
	
	public void setRisk(float r)
	{
		risk = r;
	}

	public float getRisk()
	{
		return risk;
	}

	/**
	 * The list and the count grow together here, but setThreats with a nonzero value changes only
	 * the count, so toString's unit list can disagree with t:.
	 */
	public void addThreat(Unit u)
	{
		uthreats.addElement(u);
		threats++;
	}

	public void addSupport(Unit u)
	{
		usupports.addElement(u);
		supports++;
	}

	public void setThreats(int t)
	{
		threats = t;
		if (t == 0)
		{
			uthreats = new Vector();
		}
	}

	public int getThreats()
	{
		return threats;
	}

	public void setSupports(int s)
	{
		supports = s;
		if (s == 0)
		{
			usupports = new Vector();
		}
	}

	public int getSupports()
	{
		return supports;
	}

	public void setWeight(float w)
	{
		weight = w;
	}

	public float getWeight()
	{
		return weight;
	}

	public void setHome(String h)
	{
		home = h;
	}

	public String getHome()
	{
		return home;
	}

	public String getName()
	{
		return name;
	}

	public String getOwner()
	{
		return owner;
	}

	public Vector flt_adjs()
	{
		Enumeration names = flt_adj.keys();
		Vector temp = new Vector();

		while(names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String unt = (String) flt_adj.get(name);
			// Four-letter keys lose their last character, undoing add_adj's "1" suffix: "NTH1" is
			// returned as "NTH", so a repeated neighbour appears twice under the same name.
			if (name.length() == 4) name = new String(name.substring(0,name.length()-1));
			temp.addElement(new String [] {name,unt});
		}
		return temp;
	}

	public Vector flt_adjs(String str)
	{
		// indexOf gives -1 for an unknown or null coast, which falls back to flt_adj; hold is
		// therefore never null.
		int index = coasts.indexOf(str);
		Vector temp = new Vector();
		Hashtable hold = null;

		if (index == 0) hold = flt1_adj;
		else if (index == 1) hold = flt2_adj;
		else
		{
			hold = flt_adj;
		}

		if (hold != null)
		{
			Enumeration names = hold.keys();
			while(names.hasMoreElements())
			{
				String name = (String) names.nextElement();
				String unt = (String) hold.get(name);
				if (name.length() == 4) name = new String(name.substring(0,name.length()-1));
				temp.addElement(new String [] {name,unt});
			}
		}
		return temp;
	}


	/**
	 * Armies get army neighbours; any other type gets only fleet neighbours, and only when the
	 * province is coastal or sea. Multi-coast provinces use the given coast's table.
	 */
	public Vector getAllAdjs(String type,String coast)
	{
		Vector adjs = new Vector();
		if (!type.equals("FLT"))
		{
			adjs = amy_adjs();
		}

		Vector tadjs = new Vector();
		if ((coastal == true) || (isSea() == true))
		{
			if (multicoasts == false)
			{
				tadjs = flt_adjs();
			}
			else
			{
				tadjs = flt_adjs(coast);
			}
		}


		Enumeration enm = tadjs.elements();
		for (int i = 0; i < tadjs.size(); i++)
		{
			String [] temp = (String []) enm.nextElement();
			if (temp[0].length() == 4) temp[0] = new String(temp[0].substring(0,temp[0].length()-1));

			// Entries already present by name are skipped, so "NTH" and "NTH1" collapse to one
			// entry, and a name reachable by army and fleet keeps the army entry with "" as its
			// second field.
			int isduplicate = 0;
			for (int j = 0; (j < adjs.size()) && (isduplicate == 0); j++)
			{
				String adjacent = ((String []) adjs.elementAt(j))[0];
				if (temp[0].equals(adjacent))
				{
					isduplicate = 1;
				}
			}

			if (isduplicate == 0) adjs.addElement(temp);
		}

		return adjs;
	}

	public Vector amy_adjs()
	{
		Vector temp = new Vector();
		Enumeration names = amy_adj.keys();
		while(names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			temp.addElement(new String [] {name,""});
		}
		return temp;
	}

	public boolean isCoastal()
	{
		return coastal;
	}

	public Vector getCoasts()
	{
		return coasts;
	}

	public boolean isMultiCoasts()
	{
		return multicoasts;
	}

	public void setOrder(Order o)
	{
		order = o;
	}

	public Order getOrder()
	{
		return order;
	}

	public boolean unitCanMoveTo(String where)
	{
		return unitCanMoveTo(getUnit(),where);
	}

	public boolean unitCanMoveTo(Unit unit, String where)
	{
		boolean reachable = false;

		// A missing unit ends the whole process rather than returning false.
		if (unit == null)
		{
			System.out.println("[Province.unitCanMoveTo] no unit present, can't confirm.");
			System.exit(1);
		}

		if (unit.getType().equals("AMY"))
		{
			Enumeration enm = amy_adjs().elements();
			while (enm.hasMoreElements() && (reachable == false))
			{
				String [] reach = (String []) enm.nextElement();
				if (reach[0].equals(where)) reachable = true;
			}
		}

		if (unit.getType().equals("FLT"))
		{
			// Determine which set of adjacencies to check
			Enumeration enm = null;
			if (multicoasts == true)
			{
				enm = flt_adjs(unit.getCoast()).elements();
			}
			else
			{
				enm = flt_adjs().elements();
			}

			while (enm.hasMoreElements() && (reachable == false))
			{
				String [] reach = (String []) enm.nextElement();
				// A four-letter destination is cut to three letters to match the trimmed table
				// names.
				if (where.length() == 4) where = new String(where.substring(0,where.length()-1));
				if (reach[0].equals(where)) reachable = true;
			}
		}

		return reachable;
	}

	public void add_adj(String type,String location,String uind)
	{
		add_adj(type,null,location,uind);
	}

	/**
	 * Any type other than "AMY" is treated as a fleet adjacency and marks the province coastal.
	 */
	public void add_adj(String type,String coast,String location,String uind)
	{
		if (type.equals("AMY"))
		{
			amy_adj.put(location,"");
		}
		else
		{
			coastal = true;
			// The first new non-null coast switches on multicoasts for good; fleet entries added
			// before that stay in flt_adj.
			if ((coast != null) && (!coasts.contains(coast)))
			{
				multicoasts = true;
				coasts.addElement(coast);
			}
			else
			{
				// After multicoasts is on, a null coast becomes "", which is not in coasts, and so
				// reaches the exit below.
				if (coast == null) coast = "";
				else if (!coasts.contains(coast)) coasts.addElement(coast);
			}

			if (uind == null) uind = "";

			if (multicoasts == false) flt_adj.put(location,uind);
			else
			{
				// A repeated adjacency on the same coast is stored under a "1"-suffixed key
				int index = coasts.indexOf(coast);
				if (index == 0)
				{
					if (flt1_adj.containsKey(location)) location = location + "1";
					flt1_adj.put(location,uind);
				}
				else if (index == 1)
				{
					if (flt2_adj.containsKey(location)) location = location + "1";
					flt2_adj.put(location,uind);
				}
				else
				{
					// A third distinct coast, or no coast on a multi-coast province, stops the
					// process.
					System.out.println("[" + getName() + "] Invalid coast <" + coast + "> for adjacencies of <" + location + ">");
					System.exit(1);
				}

			}
		}
	}

	/**
	 * Token layout: an optional "( type coast )" header, else a bare type, then neighbours either
	 * bare or as "( loc ind )". For example "( FLT c ) L1 ( L2 u )" gives add_adj(FLT,c,L1,null)
	 * and add_adj(FLT,c,L2,u).
	 */
	public void create_adjacencies(TokenMessage msg)
	{
		msg.trim();		
		String [] line = msg.getMessage();

		String type = null,coast = null,loc = null,ind = null;
		int ptr = 0;

		type = line[0]; ptr++;
		if (type.equals("("))
		{
			type = line[1];
			coast = line[2];
			ptr=4;
		}

		for( int i = ptr; i < line.length; i++)
		{
			if (line[i].equals("("))
			{
				i++;
				loc = line[i]; i++;
				// Leaves i on the closing ")", which the loop increment then skips.
				ind = line[i]; i++;
			}
			else
			{
				loc = line[i]; 
				ind = null; 
			}
			add_adj(type,coast,loc,ind);
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		String owner_label = owner;
		StringBuffer threat_list = new StringBuffer();

		if (uthreats.size() > 0)
		{
			for (int i = 0; i < uthreats.size(); i++)
			{
				Unit t = (Unit) uthreats.elementAt(i);
				threat_list.append(t.getShortLocation() + " ");
			}
		}

		// Shows "owner(home)" only when the owner holds its own home center.
		if (home.equals(owner)) owner_label = owner + "(" + home + ")";
		sb.append("[" + name + " " + owner_label + "] w: " + weight + " r:" + risk + " t:" + threats + " (" + threat_list.toString() + ") s:" + supports);

		return sb.toString();
	}
}
