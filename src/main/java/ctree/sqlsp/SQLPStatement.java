package ctree.sqlsp;

/*
 * The class definition for SQLPStatement.
 *
 * @see JavaSQL
 */
public final class SQLPStatement extends JavaSQL{

	/*
	 * The constructor for the objects of the class SQLPStatement.
	 *
	 * @param sqlStmt The SQL statement to be compiled.
	 * @see JavaSQL#JavaSQL(String)
	 */
	public SQLPStatement(String sqlStmt)
		throws DhSQLException{

		super(sqlStmt);
        log("CTOR of SQLPStatement");
		// Marks the statement not dynamic. SQLIStatement passes true.
		super.setDynamic(false, ssmHdl);
	}

	/*
	 * The public method which executes the SQL statement.
	 *
	 * @see JavaSQL#execute()
	 */
    public void execute() throws DhSQLException{
		log("SQLPStatement.execute");
		super.execute();
	}

	/*
	 * The API method for setting the parameter values.
	 *
	 * @param index Parameter index.
	 * @param val Value to be set as the value of the parameter.
	 * @see JavaSQL#setParam(int, Object)
	 */
    public void setParam(int index, Object val) throws DhSQLException {
		super.setParam(index,val);
	}

	/*
	 * The API method for setting the parameter value as null.
	 *
	 * @param index Parameter index.
	 * @see JavaSQL#makeNULL(int)
	 */
    public void makeNULL(int index) throws DhSQLException{
		super.makeNULL(index);
	}

	/*
	 * Returns the count of number of rows which have been affected by the SQL statement.
	 *
	 * @return The count of the number of rows affected by the SQL statement.
	 * @see JavaSQL#rowCount(long)
	 */
	public int rowCount() throws DhSQLException {
		// The row count is taken for this statement's handle.
		return super.rowCount(super.ssmHdl);
	}

	public Object getParam(int f,short type)
		throws DhSQLException
	{
		log("SQLPStatement.getParam");
		return super.getParam(f,type);
	}

	public void registerOutParam(int paramIndex, short sqlType)
		throws DhSQLException
	{
		super.registerOutParam(paramIndex,sqlType);
	}

	/**
	 * Registering with a scale is never supported here. It always throws -20163, and only the
	 * two-argument form reaches the base class.
	 */
	public void registerOutParam(int paramIndex, short sqlType, short scale)
		throws DhSQLException
	{
		// Not implemented
		throw new DhSQLException(-20163,"'Scale' for registerOutParam not implemented.");
	}
}
