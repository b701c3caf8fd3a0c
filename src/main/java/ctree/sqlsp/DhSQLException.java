/*
 * Carries an integer SQL error code alongside the message. It answers diagnostic queries by field
 * number with the code as text, the message, or null for the fields it does not hold.
 */
package ctree.sqlsp;

public class DhSQLException extends Exception
{


	private static final long serialVersionUID = 3523566564950986251L;
     public int sqlErr;

      public static final int RETURNED_SQLSTATE = 1; 
      public static final int CLASS_ORIGIN    = 1 + RETURNED_SQLSTATE;   
      public static final int SUBCLASS_ORIGIN = 1 + CLASS_ORIGIN;
      public static final int MESSAGE_TEXT    = 1 + SUBCLASS_ORIGIN;
      
		public DhSQLException (int sqlErr ,String msgText)
		{
                  super(msgText);
                 log("DhSQLException CTOR\n");
                 this.sqlErr = sqlErr;
		}

		/**
		 * Field numbers run from 1 to 4 as in the constants above. RETURNED_SQLSTATE gives sqlErr
		 * in decimal, so code -26015 becomes "-26015", which callers parse back with
		 * Integer.parseInt.
		 */
		public String getDiagnostics(int field)
		{
                 switch (field) {
                    case RETURNED_SQLSTATE : 
                       return (Integer.toString(sqlErr));  		

                    case MESSAGE_TEXT: 
                       return(super.getMessage());  
		
                    case CLASS_ORIGIN:
                    case SUBCLASS_ORIGIN:
                    default:
                       return (null);
                 }
		}
		
		public Integer getSqlState()
		{
                 return (sqlErr);
		}
		
		public String getMessageText()
		{
			return (super.getMessage());
		}
		
     public native void log(String msg);
     public native void err(String msg);
}
