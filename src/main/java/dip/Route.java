/*
 * Holds one unit's planned path as a list of Target steps, with step 0 being the unit's own
 * province, together with route scores. Callers add steps with addStep, then score them with
 * addStaticWeights, addThreatenSCs and factorizeDistance against a Map. detectTargetedStep then
 * picks the step the route aims at. Threat and support figures are read from the Target at the
 * step implied by the order type (HLD 0, MTO 1, CTO 2).
 */
package dip;

import java.util.Enumeration;
import java.util.Vector;

/*

Structure
---------
A route is a list of Target steps for a unit, together with
statistics about the route.

Statistic Detail
----------------
Route contains 
 (1) Weight
 (2) Risk
 (3) # threats
 (4) # supports
 (5) Whether it is selected
*/

public class Route
{
	private Unit unit;
	private Vector steps;
	private float weight;
	private int threats;
	private int supports;
	private float risk;
	private boolean selected;
	/**
	 * Index of the step the route aims at, -1 until set; convoy_required_at is -1 while no convoy
	 * is needed.
	 */
	private int targeted_step;
	private int convoy_required_at;
	private String type;

	public Route(Unit u)
	{
		unit = u;
		convoy_required_at = -1;
		steps = new Vector();
		
		selected = false;
		
		weight = 0;
		risk = 0;
		threats = 0;
		supports = 0;
		
		targeted_step = -1;
	}

	// Copy of another route; the step targets are shared
	public Route(Route original)
	{
		unit = original.getUnit();
		this.convoy_required_at = original.convoyRequiredAt();
		steps = new Vector();
		for (int i=0; i < original.getSteps().size(); i++)
		{
			steps.addElement(original.getStepAt(i));
		}
		
		selected = false;
		
		weight = original.getWeight();
		risk = original.getRisk();
		threats = original.getThreats();
		supports = original.getSupports();

		this.targeted_step = original.getTargetedStep();
	}

	public Unit getUnit()
	{
		return unit;
	}

	public int convoyRequiredAt()
	{
		return convoy_required_at;
	}

	public Vector getSteps()
	{
		return steps;
	}

	public int size()
	{
		return steps.size();
	}

	/**
	 * Unrecognised types leave targeted_step unchanged.
	 */
	public void setType(String str)
	{
		type = str;
		if (type.equals("HLD")) targeted_step = 0;
		if (type.equals("MTO")) targeted_step = 1;
		if (type.equals("CTO")) targeted_step = 2;
	}

	public void incThreats(int i)
	{
		threats += i;
	}

	/**
	 * With no explicit type, the unit's current order type is used; this returns null if either is
	 * missing.
	 */
	public String getType()
	{
		if (type != null) return type;
		else
		{
			String toreturn = null;

			if (unit != null)
			{
				if (unit.getOrder() != null)
				{
					toreturn = unit.getOrder().getType();
				}
			}
			return toreturn;
		}
	}

	/**
	 * Reads the count from the Target at step 0, 1 or 2 by type, not the threats field set by
	 * setThreats or incThreats.
	 */
	public int getThreats()
	{
		int location = 0;

		if (getType() == null) return 0;
		if (getType().equals("MTO")) location = 1;
		if (getType().equals("CTO")) location = 2;

		return getStepAt(location).getThreats();
	}

	public int getSupports()
	{
		int location = 0;

		if (getType() == null) return 0;
		if (getType().equals("MTO")) location = 1;
		if (getType().equals("CTO")) location = 2;


		return getStepAt(location).getSupports();
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean s)
	{
		selected = s;
	}

	public void setThreats(int i)
	{
		threats = i;
	}

	public void setSupports(int i)
	{
		supports = i;
	}
	
	public int getTargetedStep()
	{
		return targeted_step;
	}

	public void setWeight(float f)
	{
		weight = f;
	}

	/**
	 * Weight and risk are clamped at zero: 3 plus -5 gives 0.
	 */
	public void incWeight(float f)
	{
		weight += f;
		if (weight < 0) weight = 0;
	}
	
	public float getWeight()
	{
		return weight;
	}
	
	public void setRisk(float f)
	{
		risk = f;
	}
	
	public void incRisk(float f)
	{
		risk += f;
		if (risk < 0) risk = 0;
	}
	
	public float getRisk()
	{
		return risk;
	}
	
	public boolean containsAt(Target target, int index)
	{
		boolean found = false;
		if (getStepAt(index).getName().equals(target.getName())) found = true;
		return found;
	}
	
	public void addStep(Target t)
	{
		Target last = null;
		// The previous step is only examined once two steps exist, so step 0 never triggers a
		// convoy.
		if (steps.size() > 1) last = (Target) steps.elementAt(steps.size()-1);
		steps.addElement(new Target(t));

		if ((steps.size() > 1) && 
			(unit.getType().equals("AMY")) &&
			(last != null) && 
			(last.isSea() == true))
		{
			// Records the index of the sea step an army must cross: adding a third step after a
			// sea step 1 sets convoy_required_at to 1.
			convoy_required_at = steps.size()-2;
		}

	}

	public String toString()
	{
		String conv = "none";
		if (convoy_required_at != -1) conv = getStepAt(convoy_required_at).getName();

		StringBuffer sb = new StringBuffer("(t:" + getType() + " w:" + getWeight() + ", r:" + getRisk() + ", cv:"+ conv + ", thrts:" + getThreats() + ", sups:" + getSupports() + 
					", tgt: " + targeted_step + "): [ " );

		for (int i=0; i < steps.size(); i++)
		{
			Target t = (Target) steps.elementAt(i);
			sb.append(t.getName() + " ");
		}
		sb.append("]");

		return sb.toString();
	}

	public Target getStepAt(int index)
	{
		return (Target) steps.elementAt(index);
	}


	/**
	 * Needs a unit on step 0's province to know "me". Route weight becomes the largest weight
	 * among supply-center steps, and other steps keep their old weights.
	 */
	public void addStaticWeights(Map map)
	{
		Province p = map.getProvince(((Target) steps.elementAt(0)).getName());
		Unit u = p.getUnit();
		String me = u.getOwner();

		Enumeration enm = getSteps().elements();
		weight = 0;

		while (enm.hasMoreElements())
		{
			Target t = (Target) enm.nextElement();

			p = map.getProvince(t.getName());
			if (p.isSC())
			{
				if (p.getOwner().equals(me) == false)
				{
					if (p.getHome().equals(me)) t.setWeight(TacticalTarget.HSC_VALUE);
					else t.setWeight(TacticalTarget.SC_VALUE);

					if ((p.getUnit() != null) && (p.getUnit().getOwner().equals(me)))
					{
						// A center already occupied by one of my own units is worth 10 less.
						t.incWeight(-10);
					}
				}
				else
				{
					Unit unt = p.getUnit();
					if ((unt != null) && (unt.getOwner().equals(me) == false))
					{
						if (p.getHome().equals(me)) t.setWeight(TacticalTarget.HSC_VALUE);
						else t.setWeight(TacticalTarget.SC_VALUE);
					}
				}
				if (weight < t.getWeight()) weight = t.getWeight();
			}
		}
	}

	/**
	 * Step n (from 0) is divided by (n+1)*DISTANCE_INCREMENT; with an increment of 2, a weight of
	 * 12 on step 2 becomes 12/6 = 2. Repeated calls divide again.
	 */
	public void factorizeDistance(Map map)
	{
		Enumeration enm = getSteps().elements();
		weight = 0;
		int distance = 0;
		while (enm.hasMoreElements())
		{
			distance++;
			Target t = (Target) enm.nextElement();
			t.setWeight(t.getWeight()/(distance*TacticalTarget.DISTANCE_INCREMENT));
			if (weight < t.getWeight()) weight = t.getWeight();
		}
	}

	public void detectTargetedStep()
	{
		int step = 0;
		int begin = 0;
		float max = 0;
		targeted_step = 0;

		Enumeration enm = getSteps().elements();
		while (enm.hasMoreElements())
		{
			Target t = (Target) enm.nextElement();
			// The strict comparison keeps the earliest of equal maxima, and all-zero weights give
			// step 0.
			if (max < t.getWeight())
			{
				step = begin;
				max = t.getWeight();
			}
			begin++;
		}
		targeted_step = step;

		// Step 2 is kept only for an army whose step 1 is sea, that is a convoy; otherwise it is
		// pulled back to 1. Indexes above 2 are kept as found.
		if (step == 2)
		{
			if ((unit.getType().equals("AMY")) &&
				(getStepAt(1).isSea()))
			{
				targeted_step = step;
			}
			else
			{
				targeted_step = 1;
			}
		}
	}

	// Weights the first move step when it is empty but threatened
	public void addThreatenSCs(Map map)
	{
		// Requires at least two steps. Only an empty, threatened step 1 is re-weighted, and
		// non-home non-center provinces keep their weight.
		Target t = getStepAt(1);
		Province p = map.getProvince(t.getName());
		if ((p.getUnit() == null) && (p.getThreats() > 0))
		{
			if (p.getHome().equals(unit.getOwner()))
			{
				if (p.getOwner().equals(unit.getOwner())) t.setWeight(TacticalTarget.HSC_THREAT);
				else t.setWeight(TacticalTarget.HSC_VALUE);
			}
			else
			{
				if (p.isSC())
				{
					if (p.getOwner().equals(unit.getOwner())) t.setWeight(TacticalTarget.SC_THREAT);
					else t.setWeight(TacticalTarget.SC_VALUE);
				}
			}
		}
	}
}
