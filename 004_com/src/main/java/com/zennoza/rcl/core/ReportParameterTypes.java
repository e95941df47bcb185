package com.zennoza.rcl.core;

/**
 * A container class representing the core-set of available report
 * parameter types.
 */
public class ReportParameterTypes {
	public static class GenericString extends AbstractReportParameterType {
		/**
		 * Shared instance. The protected constructor leaves further instances to subclasses.
		 */
		public static GenericString type = new GenericString();
		protected GenericString() {
			// intentionally empty
		}
		@Override
		public String getTypeName() {
			return "GenericString";
		}
		@Override
		public IReportParameter createInstance(String aParamName) {
			// The new parameter starts with no value.
			return new DefaultReportParameter(aParamName);
		}
		@Override
		public boolean isConcreteType() {
			return true;
		}
	}
}
