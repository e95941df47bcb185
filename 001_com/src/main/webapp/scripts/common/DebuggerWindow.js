// placeholder: the debugger window script that DebuggerWindowTag includes
