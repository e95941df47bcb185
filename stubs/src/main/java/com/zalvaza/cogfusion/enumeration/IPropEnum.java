// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface IPropEnum, with the members the callers use
package com.zalvaza.cogfusion.enumeration;

public interface IPropEnum extends ICognosEnum {
}
