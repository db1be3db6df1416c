package dip;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds every candidate route for the power's units and the subset chosen as orders. A route
 * belongs to the unit whose short location equals the name of its step 0.
 */
public class RoutesManager {

    Vector routes;
    Vector selected;

    public RoutesManager() {
        routes = new Vector();
        selected = new Vector();
    }

        /**
         * Only the candidate list is replaced. Selected routes, and their selected flags, survive
         * a reset.
         */
        public void reset() {
        routes = new Vector();
    }

    public void addRoute(Route r) {
        routes.addElement(r); 
    }

    /**
     * Returns the live vector. Methods that filter by building a new vector replace the field, so
     * a vector fetched earlier stops reflecting later changes.
     */
    public Vector getRoutes() {
        return routes;
    }

    public void setRoutes(Vector v) {
        routes = v;
    }

	/**
	 * Drops convoy routes of an army that cannot be carried out. Fleets keep all their routes.
	 */
	public void removeIncompleteConvoysFor(Map map, Unit u)
	{
		Vector rv = getRoutesFor(u.getShortLocation());
		// rv is a separate vector built by getRoutesFor, so removing from routes here does not
		// disturb this enumeration.
		Enumeration e = rv.elements();
		while (e.hasMoreElements()) {
			Route r = (Route) e.nextElement();
			Target t0 = r.getStepAt(0);
			Target t1 = r.getStepAt(1);
			Target t2 = r.getStepAt(2);

			// fleets are never convoyed
			if (u.getType().equals("FLT"))
				continue;

			// we want only routes whose first move goes to sea
			if (!t1.isSea())
				continue;
			
			// if t2 is sea, remove that one
			if (t2.isSea())
			{
				// Two sea steps in a row would need a chain of convoys, so the route is dropped.
				removeRoute(r);
				continue;
			}
			
			// t2 is on land at that point, and t1 is sea, check if the fleet is there
			Province intermediate = map.getProvince(t1.getName());
			Unit intermediateFleet = intermediate.getUnit();
			
			// A convoy needs a fleet in the sea step, and that fleet must have the same owner as
			// the army; otherwise the route is dropped.
			if (intermediateFleet == null)
			{
				removeRoute(r);
			}
			else if (!intermediateFleet.getOwner().equals(u.getOwner()))
			{
				removeRoute(r);
			}

		}
	}

    /**
     * Keep only the routes whose step at "targetedPart" is contained in the message
      */
    public void keepOnlyRoutesWithAt(Map map, TokenMessage tm, int targetedPart) {
        // The kept routes go into a new vector, so routes not named in tm are gone once it
        // replaces the field.
        Enumeration e = routes.elements();
        Vector newRoutesList = new Vector();
        while (e.hasMoreElements()) {
            Route r = (Route) e.nextElement();
            if (tm.contains(r.getStepAt(targetedPart).getName()))
                newRoutesList.addElement(r);
        }
        routes = newRoutesList;
    }

    /**
     * Remove all the routes where the step at "targetedPart" equals "target"
      */
    public void removeRoutesWhereAt(Unit u, String target, int targetedPart) {
        // Matching routes are dropped even when selected. The selected vector and the routes'
        // selected flags are left unchanged.
        Enumeration e = routes.elements();
        Vector newRoutesList = new Vector();
        while (e.hasMoreElements()) {
            Route r = (Route) e.nextElement();
            if (!target.equals(r.getStepAt(targetedPart).getName())) {
                newRoutesList.addElement(r);
            }
            else
            {
				if (r.isSelected()) {
					if (!u.getShortLocation().equals(r.getStepAt(0).getName())) {
					}
	            }
            }
        }
        routes = newRoutesList;
    }

    /**
     * A route is a loop when any province name occurs twice among its steps, e.g. A, B, A.
     */
    public void removeLoops() {
        for (int i = 0; i < routes.size(); i++) {
            Route r = (Route) routes.elementAt(i);
            if (r == null)
                continue;
            Vector steps = r.getSteps();
			boolean loop = false;
            // The scan stops at the first repeat, since one is enough to drop the route.
            for (int j = 0; j < (steps.size()-1) && !loop; j++) {
                Target test = ((Target) steps.elementAt(j));
                String testStr = test.getName();
                for (int k = j+1; k < steps.size(); k++) {
                    Target t = (Target) steps.elementAt(k);
                    if (t.getName().equals(testStr))
                    {
						loop = true;
                    }
                }
            }
            // removeRoute shifts later routes down one index. Decrementing i makes the loop
            // re-check the same slot.
            if (loop) {
                removeRoute(r);
                // the next route has moved to index i
                i--;
            }
        }
    }

    public Vector getSelectedRoutes() {
        return selected;
    }

    public void clearSelected() {
        selected = new Vector();
    }

    /**
     * The vector and the route's flag are kept in step; removeSelected undoes both.
     */
    public void addSelected(Route r) {
        selected.addElement(r);
        r.setSelected(true);
    }

    public void removeSelectedFor(Unit u) {
        Enumeration e = selected.elements();
        boolean found = false;
        // Only the first selected route starting at u's location is removed. Stopping there also
        // avoids removing from the vector while still enumerating it.
        while (e.hasMoreElements() && !found) {
            Route r = (Route) e.nextElement();
            Target t = r.getStepAt(0);
            if (t.getName().equals(u.getShortLocation())) {
                found = true;
                removeSelected(r);
            }
        }
    }

    public void removeSelected(Route r) {
        selected.removeElement(r);
        r.setSelected(false);
    }

	/** Sorts the routes by weight.
	* @param highestFirst indicates if the highest weight comes first or the lowest
	*/
    public void sortRoutes(boolean highestFirst) 
    {
            Vector sorted = new Vector();
            Enumeration e2 = routes.elements();
            while (e2.hasMoreElements()) {
                    boolean found = false;
                    Route r1 = (Route) e2.nextElement();
                    for (int i = 0; i < sorted.size() && !found; i++) 
                    {
                            Route r2 = (Route) sorted.elementAt(i);
							if (highestFirst)
							{
	                            if (r2.getWeight() <= r1.getWeight()) 
	                            {
			                            found = true;
			                            sorted.insertElementAt(r1, i);
	                            }
							}
							else // lowest first
							{
	                            if (r2.getWeight() >= r1.getWeight()) 
	                            {
			                            found = true;
			                            sorted.insertElementAt(r1, i);
	                            }
							}
                    }
                    if (!found)
                    {
							sorted.addElement(r1);
                    }
            }
			
			routes = sorted;
    }

    /**
     * Starts at 0, so the result is 0 when u has no routes or only routes of weight 0 or below.
     */
    public float bestWeightFor(Unit u) {
        float found = 0;
        Enumeration e = routes.elements();
        while (e.hasMoreElements()) {
            Route r = (Route) e.nextElement();
            if (r.getStepAt(0).getName().equals(u.getShortLocation()))
            {
				if (r.getWeight() > found)
				{
					found = r.getWeight();
				}
            }
        }
        return found;
    }

     /*
      * Plan to support an adjacent unit:
      * for each of the given routes that is at risk, if u can reach the place where that route's unit acts,
      * give u a support order and break the current routes where u is involved
      */
    public boolean shouldWeProvideSupport(Map map, Unit u, Vector routesToHelp) {
		boolean supportDecided = false;
        Enumeration e2 = routesToHelp.elements();
        while (!supportDecided && e2.hasMoreElements()) { 
            Route r1 = (Route) e2.nextElement();
            if (r1.getRisk()>0 || r1.getThreats()>1) {
				// this unit is worried about something, let's check if we can support it
            }
			else
			{
				// the route is already protected against everything, let's exclude it from future checks
				removeRoutesWhereAt(r1.getUnit(), r1.getStepAt(1).getName(), 1);
				removeRoutesWhereAt(r1.getUnit(), r1.getStepAt(1).getName(), 2);
				supportDecided = false;
				continue;
			}
            
            // The index of the step where r1's unit acts: 0 for a hold, 2 for a convoyed move,
            // otherwise 1.
            int move = 1;
            Order ord = r1.getUnit().getOrder();
            if (ord.getType().equals("CTO"))
                move = 2;
            if (ord.getType().equals("HLD"))
                move = 0;
            Province prov = map.getProvince(r1.getStepAt(move).getName());

			// Now check where the unit actually is, not where it is supposed to get
            Province adjProv = map.getProvince(u.getShortLocation());
            //only continue if u can support at the adjacent location
            if (!adjProv.unitCanMoveTo(prov.getName())) {
                supportDecided = false;
                continue;
            }

            // if we arrive here, then u can actually support r1.getUnit()
			if (!ord.getType().equals("CVY") && !ord.getType().equals("SUP"))
			{
                // u gives up its own best route only when r1 weighs at least as much.
                if (r1.getWeight() >= bestWeightFor(u))
				{
					boolean letsSup = true;

					if (ord.getType().equals("HLD"))
					{
						if (map.getProvince(u.getShortLocation()).unitCanMoveTo(u, ord.getShortLocation()))
							letsSup = true;
						else
							letsSup = false;
					}
					
					if (letsSup) {
						u.setOrder(new Order(ord, u.getOwner(), "SUP", u.getType(), u.getLocation()));
						supportDecided = true;
						System.out.println(u.getType() + " in " + u.getShortLocation() + " is supporting " + ord.getShortLocation() + " to " + ord.getType() + " at " + r1.getStepAt(move).getName());
						
						// break the relation with r1 where u is on position 1 and 2
						removeRoutesWhereAt(u, u.getShortLocation(), 1);
						removeRoutesWhereAt(u, u.getShortLocation(), 2);
						r1.incRisk(1 - map.getProvince(u.getShortLocation()).getRisk());
						r1.incThreats(-1);
					}
				}
			}

        }
        return supportDecided;
    }

    /**
    * Returns true if at least one of the routes for
    * unit "u" goes through "where" at step "step".
      */
    public boolean canHelpAt(Unit u, Target where, int step) {
        boolean found = false;
        Enumeration e = routes.elements();
        while (e.hasMoreElements() && !found) {
            Route rTemp = (Route) e.nextElement();
            Target start = rTemp.getStepAt(0);
            if (start.getName().equals(u.getShortLocation()))
            {
	            if (rTemp.containsAt(where, step))
	            {
	                found = true;
	                System.out.println(u.getShortLocation() + " can help at " + rTemp.getStepAt(step).getName());
	            }
            }
        }
        return found;
    }

    /**
     * Returns the selected routes that unit u can help at the given step
      */
    public Vector getSelectedRoutesWeCanHelpAt(Map map, Unit u, int step) {
        Vector v = new Vector();
		
        Enumeration e5 = getSelectedRoutes().elements();

        while (e5.hasMoreElements()) {
            Route r = (Route) e5.nextElement();
			
            Target t = r.getStepAt(step);
			Province nextProvince = map.getProvince(r.getStepAt(1).getName());
			// a convoyed army acts one step further
			if (r.getUnit().getType().equals("AMY") && nextProvince.isSea() && !nextProvince.getName().equals(u.getShortLocation()))
			{
				t = r.getStepAt(step+1);
			}
			
            if (canHelpAt(u, t, step)) {
                v.addElement(r);
            }
        }
        return v;
    }

    /**
     * Matches on the name of step 0 and returns a new vector, so callers can remove from routes
     * while iterating the result.
     */
    public Vector getRoutesFor(String u) {
        Vector v = new Vector();
        for (int i = 0; i < routes.size(); i++) {
            Route r = (Route) routes.elementAt(i);
            Target t =(Target) r.getSteps().elementAt(0);
            if (t.getName().equals(u)) {
                v.addElement(r);
            }
        }
        return v;
    }

    /**
     * Remove route "r" from the list
      */
    public void removeRoute(Route r) {
		// Only the first equal element is removed from routes. The selected vector still holds a
		// selected route.
		if (r.isSelected())
			System.out.println("[RoutesManager.removeRoute] Removing selected: "+r.toString());
 		routes.removeElement(r);
    }

    /**
     * Write all routes
      */
    public String toString() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < routes.size(); i++) {
            Route r = (Route) routes.elementAt(i);
			result.append("Route "+i+": "+r.toString()+"\n");
        }
        return result.toString();
    }

	/** Gets the highest scoring routes (equal if more than one)
	@return a vector of routes
	*/
    public Vector getHighestRoutes() 
    {
			Vector result = new Vector();
			Route r1Found = null;
			
            // Sorting reorders routes in place as a side effect of this call.
            sortRoutes(true);
 			
			Enumeration e1 = routes.elements();

            while (e1.hasMoreElements()) 
            {
					Route r1 = (Route) e1.nextElement();
					if (result.size() == 0)
					{
						// this is the first
						result.addElement(r1);
						r1Found = r1;
						continue;
					}
                    // Weights are compared as floats with ==. If no routes exist, the result is
                    // empty.
                    if (r1Found.getWeight() == r1.getWeight())
                    {
                     	result.addElement(r1);
                    }
                    else if (r1Found.getWeight() < r1.getWeight())
                    {
						System.out.println("[RoutesManager.getHighestRoutes] unsorted !");
						System.exit(1);
                    }
 			}
			return result;
	}

    /**
     * Returns the first route with zero risk, or null when there is none or the vector is null or
     * empty.
     */
    public Route getSafeRouteOf(Vector vectorRoutes) {
		Route result = null;
		if (vectorRoutes != null && vectorRoutes.size() > 0)
		{
			Enumeration e1 = vectorRoutes.elements();
			while (e1.hasMoreElements() && result == null)
			{
				Route r = (Route) e1.nextElement();
				if (r.getRisk() == 0)
				{
					result = r;
				}
			}
		}
        return result;
    }

}
