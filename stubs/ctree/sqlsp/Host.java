package ctree.sqlsp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the server's part in running a routine. It defines a compiled routine class with a
 * JavaSPloader, keeps the routine object in a DDMJavaCache under its name and calls dhSPdriver
 * for a procedure, or for a function with -f, or dhTPdriver for a trigger with -t, where the
 * values before -- are the old row and those after it the new. It prints each output value, each
 * result row and the code returned.
 *
 *   java ctree.sqlsp.Host [-f|-t] Routine.class [value ...] [-- value ...]
 */
public final class Host {

    public static void main(String[] args) throws Throwable {
        int first = args[0].equals("-f") || args[0].equals("-t") ? 1 : 0;
        File file = new File(args[first]);
        String name = file.getName().replaceFirst("\\.class$", "");

        // a whole number is passed as an Integer, any other value as a String
        List<Object> old = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String arg : Arrays.asList(args).subList(first + 1, args.length)) {
            if (arg.equals("--")) {
                old = values;
                values = new ArrayList<>();
            } else {
                values.add(arg.matches("-?\\d+") ? Integer.valueOf(arg) : arg);
            }
        }
        List<Object> out = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        long outDa = HostNatives.descriptor(out);
        long result = HostNatives.descriptor(rows);

        JavaSPloader loader = new JavaSPloader();
        DDMJavaCache cache = new DDMJavaCache(16);
        cache.put(name, loader.newSPObject((Class) loader.getSPclass(Files.readAllBytes(file.toPath()), name)));
        JavaBaseSP routine = (JavaBaseSP) cache.get(name);

        int code;
        if (args[0].equals("-t")) {
            code = routine.dhTPdriver(HostNatives.descriptor(old), old.size(), HostNatives.descriptor(values), values.size());
        } else {
            // the output SQLDA grows to what the routine sets
            short procType = args[0].equals("-f") ? JavaBaseSP.SQL_UDF_STORED : JavaBaseSP.SQL_PROC_STORED;
            code = routine.dhSPdriver(procType, HostNatives.descriptor(values), values.size(), outDa, 1, result);
        }
        for (int i = 0; i < out.size(); i++)
            System.out.println("out " + (i + 1) + ": " + out.get(i));
        for (Object row : rows)
            System.out.println("row: " + row);
        System.out.println("returned " + code);
    }
}
