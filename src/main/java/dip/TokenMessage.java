/*
 * Holds a protocol message as an array of string tokens and splits it into parts, each part being
 * one top-level parenthesised group. set_message is the parser: it strips " " tokens, records
 * where each top-level group begins, and takes the token before the first "(" as the type. The
 * constructor, trim and removeLastString all go through set_message. addMessagePart and
 * addMessageParts instead append tokens and part bounds directly, without reparsing. Part queries
 * read m_parts_start, whose extra last entry holds the token count, so part i spans
 * [m_parts_start[i], m_parts_start[i+1]).
 */
package dip;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Class TokenMessage
* Pour lire les messages entrants.
*/

public class TokenMessage {
	String []	m_message;		// the message, without white spaces
	int	m_parts_count;		// how many parts
	/**
	 * Start index of each part in the whitespace-free message, followed by one extra entry equal
	 * to the message length; toString and getMessagePart rely on that end entry.
	 */
	int[]	m_parts_start;		// list of part start index
	Point []	m_tokens_start;
	int	m_tokens_count;
	/**
	 * Returned by trim and set_message when no parenthesis error was found; any other value is the
	 * token index where the error was seen.
	 */
	public final static int ADJUDICATOR_NO_ERROR = -1;
	/**
	 * The constructor presets "---", which set_message keeps only if no depth-zero token precedes
	 * the first "("; otherwise it holds the last such token.
	 */
	String type;			// HLO ORD REJ...
	/**
	 * Filled lazily by init_validations; maps a type to the part count that isValid expects.
	 */
	private Hashtable validations;

		public TokenMessage() { System.out.println("Empty TokenMessage constructor called."); }

		/**
		 * Each part of other is copied out as its own TokenMessage and appended, so other's part
		 * boundaries survive as separate parts here.
		 */
		public void addMessageParts(TokenMessage other) {
			for(int i=0;i<other.getMessagePartsCount();i++)
				addMessagePart(other.getMessagePartAsTokenMessage(i));
		}

		/**
		 * Returns the exclusive end index of part i, which is the start of part i+1 or, for the
		 * last part, the message length.
		 */
		public int getMessagePartEnd(int i) {
			if(m_parts_start.length < i+1) System.out.println("[TokenMessage.getMessagePartEnd] invalid part :" + i);
			return m_parts_start[i+1];
		}

		/**
		 * Appends all tokens of part as one single new part, whatever parts it contains itself,
		 * and leaves type unchanged. Example: a 5-token message with starts [0,3,5] plus a 2-token
		 * part gives starts [0,3,5,7].
		 */
		public void addMessagePart(TokenMessage part) {
			m_parts_count++;
			String[] new_message = new String[m_message.length + part.getLength()];
			int[] new_parts_start = new int[m_parts_count+1];

			// Copies the old starts including the old end entry, which is exactly where the
			// appended part begins.
			for(int i=0;i<m_parts_count;i++)
				new_parts_start[i] = m_parts_start[i];
			new_parts_start[m_parts_count] = new_message.length;
			m_parts_start = new_parts_start;
		
			for(int i=0;i<new_message.length;i++)
			{
				if(i<m_message.length) new_message[i]=m_message[i];
				else new_message[i]=part.getStringAt(i-m_message.length);
			}
			m_message = new_message;
		}

		public boolean isValid() {
			boolean result = false;
			if(validations == null) init_validations();

			// Only "NME", "HLO" and "MDF" have an expected count; for these the message is valid
			// when its part count matches exactly.
			if( ((Integer)validations.get(type)).intValue() == m_parts_count) result = true;
			return result;
		}

		private void init_validations() {
			validations = new Hashtable();
			validations.put("NME",new Integer(2));
			validations.put("HLO",new Integer(3));
			validations.put("MDF",new Integer(3));
		}

		public String getType() { return type; }

		public String getStringAt(int i) {
			return m_message[i];
		}

		public int getMessagePartsCount() { return m_parts_count; }

		public String[] getMessage() {
			return m_message;
		}
		public String [] getMessagePart(int part_number)
		{
			int number_of_tokens = 0;

			// Part numbers past the last part yield null rather than an exception.
			if(m_parts_count <= part_number) return null;
	
			// Example: with starts [1,4,8], part 1 has 8-4 = 4 tokens, copied from index 4.
			number_of_tokens = m_parts_start[part_number+1]-m_parts_start[part_number];
			String[] message_part = new String[number_of_tokens];
			for(int i=0;i<number_of_tokens;i++) message_part[i]=m_message[m_parts_start[part_number]+i];
			return message_part;
		}

		public void removeLastString() {
			String[] new_message = new String[m_message.length-1];
			for(int i=0;i<m_message.length-1;i++) new_message[i]=m_message[i];
			// Reparses the shortened array, so part starts and type are recomputed rather than
			// adjusted.
			set_message(new_message);
		}

		public int lastIndexOfUntil(String expr, int until_index) {
			// finds the last index of expr at or before until_index (0 if not found)
			boolean iterate=true;
			int index = 0;

			for(int i=until_index;(i>=0) && (iterate);i--)
			{
				// until_index must be below getLength(); the backward scan stops at the first
				// match.
				if(m_message[i].equals(expr)) { index = i; iterate = false;}
			}
			return index;
		}

		public TokenMessage getMessagePartAsTokenMessage(int i) {
			// The copied tokens go through the constructor, so the new message gets its own part
			// bounds from its parentheses.
			return new TokenMessage(getMessagePart(i));
		}

		public int getLength() { return m_message.length; }

		public String toString() {
			StringBuffer sb = new StringBuffer();
			int current_part=0;

			if(m_message == null) return "null";
			sb.append(m_parts_count+" parts. Message length: "+m_message.length+".\n");
			for(int i=0;i<m_message.length;i++)
			{
				// A token that begins a part is printed in brackets; because the end entry equals
				// the length, current_part never indexes past the array.
				if(m_parts_start[current_part] == i) { sb.append(" [ " + m_message[i] + " ]\n"); current_part++; }
				else sb.append(" " + m_message[i] + " \n");
			}
			return sb.toString();
		}

		public int indexOf(String expr) {
			int index = -1;
			// Stops at the first match, returning -1 when expr is absent.
			for(int i=0;(i<getLength()) && (index == -1);i++)
				if(getStringAt(i).equals(expr)) index = i;
			return index;
		}

		public void buildMessageParts() {
			// constructs tokens for a given message
			System.out.println("[TokenMessage.buildMessageParts] Implement me.");
			System.exit(1);		
			
		}

		public int indexOfMessagePart(int index) {
			int message_part = -1;
			// Gives the part that begins exactly at token index, or -1 if index is inside a part
			// or between parts.
			for(int i=0;i<m_parts_count;i++) if(m_parts_start[i] == index) message_part = i;
			return message_part;
		}

		public boolean contains(String expr)
		{
			int i=0; 
			boolean found = false;
			while(i<getLength() && !found)
			{
				if(m_message[i].equals(expr)) found = true;
				i++;
			}
			return found;
		}

		public String[] readLocationAt(int index) {
			// if index is ( then province/coast is built
			// otherwise, returns a provincial location (which mean more simply than actually returns m_message[index])
			String[] location = new String[2];
			// Reads a location written as "(" A B, or a single plain token that yields {A, null};
			// Unit tests the second slot for null. Example: at index 0 of "(" "X" "Y" ")" the
			// result is {"X","Y"}.
			if(m_message[index].equals("("))
			{
				location[0] = m_message[index+1];
				location[1] = m_message[index+2];
			}
			else
			{
				location[0] = m_message[index];
			}
			return location;
		}

		public TokenMessage(String[] message)
		{
			m_message = null;
			m_parts_count=0;
			m_tokens_count=0;
			type="---";
			if(message == null) System.out.println("[TokenMessage] NULL message passed to constructor.");
			if(message.length == 0) System.out.println("[TokenMessage] EMPTY message passed to constructor.");
			// On unbalanced input m_message stays null, since set_message only assigns it when the
			// parentheses match.
			set_message(message);
		}

		public void trim(boolean dontcare) {
			// removes ( ) in sent message if any.
			trim();
		}

		public int trim() {
				// removes ( ) in sent message if any.
				int error = ADJUDICATOR_NO_ERROR;
				// Blanks the outer parentheses to " " instead of removing them, so the reparse
				// below drops them and finds the inner groups as parts.
				if(m_message[0].equals("("))
				{
					m_message[0] = " ";
				}
				else
				{
					System.out.println("Missing first ( in DMF/provinces ["+m_message[0]+"]");
					error=0;
				}
				if(m_message[m_message.length-1].equals(")"))
				{
					m_message[m_message.length-1] = " ";
				}
				else
				{
					System.out.println("Missing last ( in DMF/provinces ["+m_message[m_message.length-1]+"]");
					// When both ends are missing, the reported index is the last token's.
					error=m_message.length-1;
				}
				// Reparses only when both parentheses were found; otherwise a blanked first token
				// stays in m_message as it is.
				if(error == ADJUDICATOR_NO_ERROR) set_message(m_message);
				return error;
		}

		// update part resolver
		// returns the index of a parenthesis error, or ADJUDICATOR_NO_ERROR
		public int set_message(String[] message) {
			// clean array contents and build the links

			m_parts_count = 0;
			// open_parent is the current nesting depth. tokens_present turns on at the first "(",
			// and white_spaces counts the blanks so far so that starts use stripped indices.
			// Example: {"HLO","(","A",")","(","B","C",")"} gives type "HLO" and starts [1,4,8].
			int open_parent = 0;
			int close_parent = 0;
			int	tokens_present = 0;
			Vector parts_vector = new Vector();

			boolean is_inside_part = false;
			int error = ADJUDICATOR_NO_ERROR;
			int white_spaces = 0;
			int i=0;
			for(;(i<message.length)  && (error == ADJUDICATOR_NO_ERROR);i++)
			{
				if(message[i].equals("("))
				{
					open_parent+=1;
					if(tokens_present ==0) tokens_present=1;
					if(is_inside_part == false)
					{
						is_inside_part=true;
						// A new part opens at each "(" reached from depth zero; subtracting the
						// blanks already seen converts i into its index in the stripped message.
						parts_vector.addElement(new Integer(i-white_spaces));
						m_parts_count+=1;
					}
				}
				if(message[i].equals(")"))
				{
					close_parent+=1;
					open_parent+=-1;
					// A ")" with no matching "(" ends the loop with that index as the error.
					if(open_parent < 0) 
					{
						error = i;
					}
				}
				if(message[i].equals(" "))
				{
					white_spaces++;
				}
				// At depth zero after the first group this closes the current part; before it,
				// each token, blanks included, becomes the type.
				if(open_parent == 0)
				{
					if(tokens_present != 0)
					{
						is_inside_part=false;
					}
					else
					{
						type = message[i];
					}
				}
			}
			m_parts_count = parts_vector.size();
			// If any depth is left open, i is reported and the part count drops to 0, while
			// m_message and m_parts_start keep their earlier values.
			if(open_parent != 0)
			{
				error=i;
				m_parts_count = 0;
			} 
			else 
			{
				m_parts_start = new int[m_parts_count+1];
				int offset=0;
				for(Enumeration e = parts_vector.elements();e.hasMoreElements();)
				{
					m_parts_start[offset] = ((Integer)e.nextElement()).intValue();
					offset++;
				}
				// now remove white_spaces
	
				m_message = new String[message.length-white_spaces];
				int j=0;
				// The end entry marks where the last part stops.
				m_parts_start[offset] = m_message.length;
				for(int k=0;k<message.length;k++)
				{
					if(!message[k].equals(" "))
					{
						m_message[j] = message[k];
						j++;
					}
				}
			}
			return error;
 		}

}
