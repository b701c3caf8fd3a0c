package ctree.sqlsp;

/*
Parameter descriptor area for Java stored procedures. The details of each
parameter are kept in parallel arrays so that they can be exchanged with the
native side in one call.
*/

public final class SQLDA
{
	/* some constants of possible interest to the JAVA stored procedure */
    private static final int TPE_MAX_FLDLEN_P1=901;
    private static final int TPE_MAX_FIELD=500;

	/* Default size of SQLDA - number of fields */
	private static final int DEFAULT_INIT_SIZE = 5;

	/* Documented datatype values */
	public static final short TPE_DT_ERR = -1;
	public static final short TPE_DT_CHAR = 1;
	public static final short TPE_DT_NUMERIC = 2;
	public static final short TPE_DT_SMALLINT = 3;
	public static final short TPE_DT_INTEGER = 4;
	public static final short TPE_DT_SMALLFLOAT = 5;
	public static final short TPE_DT_REAL = TPE_DT_SMALLFLOAT;
	public static final short TPE_DT_FLOAT = 6;
	public static final short TPE_DT_DATE = 7;
	public static final short TPE_DT_MONEY = 8;
	public static final short TPE_DT_TIME = 9;
	public static final short TPE_DT_TIMESTAMP = 10;
	public static final short TPE_DT_TINYINT = 11;
	public static final short TPE_DT_BINARY = 12;
	public static final short TPE_DT_BIT = 13;
	public static final short TPE_DT_LVC = 14;
	public static final short TPE_DT_LVB = 15;
	public static final short TPE_DT_BIGINT = 16;
	public static final short TPE_DT_NCHAR = 17;
	public static final short TPE_DT_NVARCHAR = 18;
	public static final short TPE_DT_NCHAR_CS = 19;		//CS for char set
	public static final short TPE_DT_NVARCHAR_CS = 20;	//CS for char set
	public static final short TPE_DT_VARCHAR = 21;
	public static final short TPE_DT_BLOB = 22;
	public static final short TPE_DT_CLOB = 23;
    public static final short TPE_DT_NLVC = 24;
	public static final short TPE_DT_NCLOB = 25;
	public static final short TPE_DT_VARBINARY = 26;
	public static final short TPE_DT_MAXTYPES = TPE_DT_VARBINARY;

	/* Constants used by some functions for determining the datatype of a parameter */
	private static final short INPUT_PARAM = 0;
	private static final short INPUT_OUTPUT_PARAM = 1;

	/**
	 * nVars is one past the highest position set so far, counted from 1, so positions below it may
	 * still be unset and hold their default values.
	 */
	private short nVars;  // index of the next position to be added in the list - So, the number of vars in the parameter list can be estimated! :-)
	private Object[] params;
	private short[] ivarptrs;
	private short[] length;
	private int[] precision;
	private short[] scale;

	private short[] hosttype;

	private short[] param_types;
	private int nParams;
	private int nInParams;
	private int nOutParams;
	private int nInOutParams;


	int times=2, incr=0; // used for dynamic arrays

	//stores the formal declared types of the parameters
	private short[] procArgTypes;
	private short[] procArghTypes;

	/**
	 * The default area holds five parameters and grows as needed when a higher position is set.
	 */
	public SQLDA() // construct an SQLDA with DEFAULT_INIT_SIZE elts
	{
		this(DEFAULT_INIT_SIZE);
		log("CTOR default of SQLDA");
	}

	/**
	 * Every parallel array gets the same size, and each slot starts as unset: -4 for length,
	 * precision and scale, -1 for hosttype and the indicator, null value, and input mode.
	 */
	public SQLDA(int size)
	{
		log("CTOR with 1 argument of SQLDA");
		int a;
		params = new Object[size];
		ivarptrs = new short[size];
		//ivarptrs are pointers to the indicator variables, but Java being a
		//pointerless language, we are not sure whether we would need it at all
		//for now, we Just make a array of shorts for it
		// precision specifies the precision of one or more columns of a table.
		length = new short[size];
		precision = new int[size];
		scale = new short[size];
		hosttype = new short[size];
		param_types = new short[size];
		nVars=0;
		times=2;
		incr=0;
		for (a=0;a<size;a++)
		{
			// The -4 is stored through short, so precision holds -4 as well and not a truncated
			// int.
			precision[a]=length[a]=scale[a]=-4;
			hosttype[a]=-1;
			params[a]=null;
			param_types[a] = INPUT_PARAM;
			ivarptrs[a]=-1;
		}

		nParams=0;
		nInParams=0;
		nOutParams=0;
		nInOutParams=0;
	}

	/**
	 * Positions count from 1. A position beyond the current capacity grows the arrays until it
	 * fits, so no upper bound is checked here.
	 */
	public void setParam(int f,Object val) throws DhSQLException
	{
		log("SQLDA.setParam");

		/********** Validating the parameter - START **********/
		if (f<1)
		{
			throw new DhSQLException(-20145,"Invalid field reference");
		}
		// parameter positions are counted from 1

		f--;		         // converting to a 0-based array index
		int capacity=params.length;

		log("capacity is "+ capacity);
		while (f>=capacity)
		{
			resize();
			capacity=params.length;
		}

		// A StringBuffer is stored as its String, so the getters that cast to String also work for
		// it.
		if (val instanceof StringBuffer)
			val=((StringBuffer)val).toString();
		params[f]=val;

		if (val == null)
		{
			// A null value is typed as NCHAR with length 0, and the indicator marks it null.
			hosttype[f]=TPE_DT_NCHAR;
			length[f]=0;
			ivarptrs[f]=-1;
		}
		else
		{
			// The type from before this call is kept for the check on input-output parameters
			// below.
			short prevType = hosttype[f];
			// Only when declared types have been loaded and the position is within them do
			// large-object parameters take their declared type and mode instead of the type
			// derived from the value. With nParams at zero, procArghTypes is never read.
			if (nParams != 0 && f < nParams &&
				(procArghTypes[f] == TPE_DT_LVC    ||
				 procArghTypes[f] == TPE_DT_NLVC   ||
				 procArghTypes[f] == TPE_DT_LVB    ||
				 procArghTypes[f] == TPE_DT_BLOB   ||
				 procArghTypes[f] == TPE_DT_CLOB   ||
				 procArghTypes[f] == TPE_DT_NCLOB)
			   )
			{
				ivarptrs[f]= -1;
				param_types[f] = procArgTypes[f];
				hosttype[f] = procArghTypes[f];
				length[f]=0;
			}
			else
			{
				// An unrecognised Java class gets TPE_DT_ERR here without an exception.
				hosttype[f] = identify(val);
				ivarptrs[f]=1;
			}

			// An input-output parameter must keep the type it had, so calling setParam on a
			// registered output with a value of another class throws -20008.
			if (param_types[f] == INPUT_OUTPUT_PARAM)
			{
				if (hosttype[f] != prevType)
					throw new DhSQLException(-20008,"Inconsistent Types");
			}
		}

		f++;

		// A null value still raises nVars, so a trailing null counts as a set parameter.
		if (f>nVars)
			nVars=(short)f;	       //switching it again to Java style counting starting from 1.

		log("f = "+f+" nVars = "+nVars+" val = "+val);
		/********** Validation - END **********/
	}

	public void registerOutParam(int paramIndex, short sqlType)
		throws DhSQLException
	{
		// With no scale given, -4 is used, the same value as an unset slot.
		registerOutParam(paramIndex, sqlType, (short)-4);
	}

 // paramIndex == 1 implies the first parameter.
	public void registerOutParam(int paramIndex, short sqlType, short scale_val)
		throws DhSQLException
	{
		log("SQLDA.registerOutParam");


		// Converted to a 0-based index. procArgTypes is read before any growth, so setParamTypes
		// must come first and the position must be inside the declared list.
		paramIndex--;
		int capacity=params.length;
		log("capacity is "+ capacity);

		if (procArgTypes[paramIndex] == INPUT_PARAM)
			throw new DhSQLException(-20162,"IN parameter Can't be registered");

		while (paramIndex>=capacity)
		{
			resize();
			capacity=params.length;
		}

		// After the loop above the index always fits, so this second check never grows the arrays.
		if (paramIndex>=capacity)
			resize();


		// the param is an input_output parameter
		param_types[paramIndex] = INPUT_OUTPUT_PARAM;

		// check if the value is within the acceptable datatype range
		if (sqlType < 0 || sqlType > TPE_DT_MAXTYPES)
		{
			throw new DhSQLException(-20008,"Inconsistent Types");
		}

		// large object types are not supported as output parameters
		if (sqlType == TPE_DT_LVC       ||
			sqlType == TPE_DT_LVB       ||
		    sqlType == TPE_DT_BLOB      ||
			sqlType == TPE_DT_CLOB      ||
			sqlType == TPE_DT_NLVC      ||
			sqlType == TPE_DT_NCLOB)
		{
			throw new DhSQLException(-20024,"Not Yet Implemented Error");
		}
	    // NVARCHAR is registered as NCHAR
		if (sqlType == TPE_DT_NVARCHAR)
		{
			// NVARCHAR maps to NCHAR, the same type identify gives a String, so a String set
			// earlier still matches.
			sqlType = TPE_DT_NCHAR;
		}

		// check if type made before registerParam matches if yes change the scale
		// value otherwise chuck an exception
		if (hosttype[paramIndex] != -1)
		{
			// A type already set by setParam must equal the registered type. For example, an
			// Integer set earlier (INTEGER, 4) registered as FLOAT (6) throws -20008.
			if (hosttype[paramIndex] != sqlType)
				throw new DhSQLException(-20008,"Inconsistent Types");
		}
		else
		{
			// now again specify value for datatype that is getting scale value
			scale[paramIndex] = scale_val;

			// making this hostType of this parameter as sqlType
			hosttype[paramIndex] = sqlType;
		}
		// The scale is always overwritten, even when the type was already set.
		scale[paramIndex] = scale_val;

		// update the nVars to the new maximum
		paramIndex++;
		if (paramIndex>nVars)
			nVars=(short)paramIndex;	       //switching it again to Java style counting starting from 1.

		log("pindex = "+paramIndex+" nVars = "+nVars);
	}

	//resets all the parameter values, but length remains the same
	//so that you can have it set at an earlier stage in the script
	//and the setParam call used only for the parameter values
	public void resetParams()
	{
		log("SQLDA.resetParams");
		// Only slots below nVars are cleared. Length and the declared types stay unchanged, as the
		// comment above says.
		for (int i=0;i<nVars;i++)
		{
			precision[i]=scale[i]=-4;
			params[i]=null;
			ivarptrs[i]=-1;
			hosttype[i]=-1;
			param_types[i] = INPUT_PARAM;
		}
		nVars=0;
	}

	public short getLength(int f) throws DhSQLException //field
	{
		log("SQLDA.getLength");
		// This and the other 1-based accessors below do no bounds check, so 0 or a position past
		// capacity throws an array index exception.
		f--;
		log("Length "+length[f]);
		return length[f];
	}

	public Object getValue(int f,short type) throws DhSQLException
	{
		log("SQLDA.getValue");
		f--;
		return params[f];
	}

	public short getnVars() throws DhSQLException
	{
		return nVars;
	}

	public boolean isNULL(int f)
	{
		log("SQLDA.isNULL");
		f--;
		if (params[f] == null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setNULL(int f) throws DhSQLException
	{
		log("SQLDA.setNULL");
		setParam(f,null);
	}

	// grows all arrays by the factor 'times' plus 'incr'
	private void resize()
	{
		log("SQLDA.resize");
		int oldSize = params.length;
		// With times 2 and incr 0 the size doubles, for example 5 to 10 to 20.
		int newSize = times*oldSize+incr;

		log("resizing "+oldSize+" to "+newSize);

		// Now, save a copy of all of the data structures
		Object params_[] = params;

		short ivarptrs_[] = ivarptrs;

		short hosttype_[] = hosttype;

		int precision_[] = precision;

		short scale_[] = scale;

		short length_[] = length;

		short param_types_[] = param_types;

		// Allocate bigger arrays for data structures and copy old data back
		params = new Object[newSize];
		System.arraycopy(params_,0,params,0,oldSize);

		ivarptrs = new short[newSize];
		System.arraycopy(ivarptrs_,0,ivarptrs,0,oldSize);

		hosttype = new short[newSize];
		System.arraycopy(hosttype_,0,hosttype,0,oldSize);

		precision = new int[newSize];
		System.arraycopy(precision_,0,precision,0,oldSize);

		scale = new short[newSize];
		System.arraycopy(scale_,0,scale,0,oldSize);

		length = new short[newSize];
		System.arraycopy(length_,0,length,0,oldSize);

		param_types = new short[newSize];
		System.arraycopy(param_types_,0,param_types,0,oldSize);

		// New slots get the same unset defaults as in the constructor.
		for (int a=oldSize;a<newSize;a++)
		{
			precision[a]=length[a]=scale[a]=-4;
			hosttype[a]=-1;
			params[a]=null;
			ivarptrs[a]=-1;
			param_types[a] = INPUT_PARAM;
		}
	}


	// maps a Java value to its SQL data type code

	static short identify(Object val)
	{
		if (val instanceof String)			return  TPE_DT_NCHAR;
		if (val instanceof StringBuffer)		return  TPE_DT_NCHAR;
		if (val instanceof java.math.BigDecimal)	return  TPE_DT_NUMERIC;
		if (val instanceof Boolean)			return  TPE_DT_BIT;
		if (val instanceof byte[])			return  TPE_DT_BINARY;
		if (val instanceof Integer)			return  TPE_DT_INTEGER;
		if (val instanceof java.math.BigInteger)	return  TPE_DT_BIGINT;
		if (val instanceof Float)			return  TPE_DT_SMALLFLOAT;
		if (val instanceof Double)			return  TPE_DT_FLOAT;
		if (val instanceof java.sql.Date)		return  TPE_DT_DATE;
		if (val instanceof java.sql.Time)		return  TPE_DT_TIME;
		if (val instanceof java.sql.Timestamp)		return  TPE_DT_TIMESTAMP;
		if (val instanceof Long)			return  TPE_DT_BIGINT;
		return TPE_DT_ERR;
	}

	/**
	 * The live hosttype array is returned, so changes made through it show up in this area.
	 */
	public Object get_type_arrayptr()
	{
		log("SQLDA.get_type_arrayptr");
		return hosttype;
	}

	public Object get_ivarptrs_arrayptr()
	{
		log("SQLDA.get_ivarptrs_arrayptr");
		return ivarptrs;
	}

	/**
	 * The get_*_value accessors below take a 0-based index, unlike the 1-based public methods, and
	 * cast to the class identify maps the type to.
	 */
	public int get_int_value(short index)
	{
		log("SQLDA.get_int_value");
		return ((java.lang.Integer)params[index]).intValue();
	}

	public float get_float_value(short index)
	{
		log("SQLDA.get_float_value");
		return ((java.lang.Float)params[index]).floatValue();
	}

	public double get_double_value(short index)
	{
		log("SQLDA.get_double_value");
		return ((java.lang.Double)params[index]).doubleValue();
	}

	public boolean get_boolean_value(short index)
	{
		log("SQLDA.get_boolean_value");
		return ((java.lang.Boolean)params[index]).booleanValue();
	}

	public Object get_binary_value(short index)
	{
		log("SQLDA.get_binary_value");
		return params[index];
	}

	public Object get_string_value(short index)
	{
		log("SQLDA.get_string_value");
		return params[index];
	}

	public int get_string_length(Object objString)
	{
		log("SQLDA.get_string_length");
		return ((String)objString).length();
	}

	public Object get_date_value(short index)
	{
		log("SQLDA.get_date_value");
		return params[index];
	}

	public Object get_time_value(short index)
	{
		log("SQLDA.get_time_value");
		return params[index];
	}

	public Object get_ts_value(short index)
	{
		log("SQLDA.get_ts_value");
		return params[index];
	}

	public int get_num_scale(short index)
	{
		log("SQLDA.get_num_scale");
		return (((java.math.BigDecimal)params[index]).scale()) ;
	}

	public Object get_numeric_value(short index)
	{
		log("SQLDA.get_numeric_value");
		return ((java.math.BigDecimal)params[index]).toString();
	}

	public Object get_bigint_value(short index)
	{
		log("SQLDA.get_bigint_value");
		// The value may be a BigInteger or a Long, so toString is used instead of a cast.
		return params[index].toString();
	}

	public void toC_wrapper(long sqlStm)
	{
		// The arrays are passed to the native side together and must all be the same length, which
		// resize keeps.
		toC(sqlStm, ivarptrs, length, precision, scale, hosttype, param_types);
	}

   public void fromC_wrapper(long sqlStm)
   {
      // Parameter modes are not passed back from the native side.
      fromC(sqlStm,ivarptrs, length, precision, scale, hosttype);
   }

	public native void toC(long sqlStm, short pointerToIndicators[], short[] length, int[] precision, short[] scale, short[] hosttype, short[] paramTypes);

   public native void fromC(long sqlStm, short[] pointerToIndicators,short[] length, int[] precision, short[] scale, short[] hosttype);

	public native void log (String s);

	public native void err (String s);

	public int getNoOfParams() {
		return nParams;
	}

	public int getNoOfInParams() {
		return nInParams;
	}

	public int getNoOfOutParams() {
		return nOutParams;
	}

	public int getNoOfInOutParams() {
		return nInOutParams;
	}

	/**
	 * nParams also enables the declared-type lookup in setParam, so it must not be larger than the
	 * np given to setParamTypes.
	 */
	public void setParamCounts(int np, int inp, int outp, int inoutp)
	{
		nParams = np;
		nInParams = inp;
		nOutParams = outp;
		nInOutParams = inoutp;
	}

	/**
	 * Each entry packs the data type in the low byte and the mode above it. For example, 0x0104 is
	 * an input INTEGER and 0x0204 an input-output INTEGER. A mode of -1 ends the list early, and
	 * the slots after it keep the value 0.
	 */
	public void setParamTypes(int np, short params[])  throws DhSQLException {
		log("SQLDA.setParamTypes");
	    int i = 0;

		procArgTypes = new short[np];
		procArghTypes = new short[np];

		// low byte holds the data type, the upper bits the parameter mode
		for (i=0; i<np; i++) {
			short temp = params[i];
			short tempType = (short)(temp & 0x00FF);
			// The arithmetic shift keeps the sign, so a negative entry such as 0xFF04 gives -1.
			short tempStatus = (short)((temp & ~0xFF) >> 8);

			if (tempStatus == -1) {
				break;
			}
			if (tempStatus == 0x01) {
				procArgTypes[i] = INPUT_PARAM;
			} else {
				procArgTypes[i] = INPUT_OUTPUT_PARAM;
			}
			procArghTypes[i] = tempType;
		}
	}
}
