public class WriteVersion {

  public static String stdMsg     = 
"" + 
"Copyright (c) 2000-2005 Sample Industries Inc.\n" +
"Command View VA  Date: 060113\n" +
"Version 1.09.02 - 0191  \n" +
"Build Info: cvsdm1.09.02 CVSDM_1.09.02_RC1\n" +
"\n" +
    "";
  
  static String verboseMsg = 
"" +
"Main Build Started: Fri January 13 16:52:45 GMT+05:30 2006\n" +
"Component: ${my_comp}\n" +
"Component Build Started: Fri January 13 16:52:45 GMT+05:30 2006\n" +
"Host Info: Windows 2003 x86 5.2 buildhost.example\n" +
"\n" +
    "";

  public static String revMsg     = "1.09.02 - 0191  - 060113";

  public static void main(String[] args) {
    System.out.println(stdMsg);

    // The length check comes first, so running with no arguments never reads args[0].
    if ((args.length >= 1) && (args[0].equals("-v"))) {
      System.out.println(verboseMsg);
    } // if
  } // main
} // WriteVersion
