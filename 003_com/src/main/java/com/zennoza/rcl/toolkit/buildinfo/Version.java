/*
 * Command-line entry point that prints the name, version and date from SimpleBuildInfo inside a
 * dashed box on standard output; it ignores its arguments and reads no resource.
 */
package com.zennoza.rcl.toolkit.buildinfo;

public class Version
{
    public static void main(String[] args)
    {
        SimpleBuildInfo sbi = new SimpleBuildInfo();

        StringBuffer version = new StringBuffer();

        version.append(sbi.getName() + " " + sbi.getBuildVersion());

        System.out.println();
        System.out.println("--------------------------------------------------------------------");
        System.out.println("| " + version.toString());
        System.out.println("| Built On: " + sbi.getDate());
        System.out.println("--------------------------------------------------------------------");
        System.out.println();
    }
}
