// Stand-in for the host's ParamType: how a logic flow passes a bizlet parameter.
package com.allavan.system.annotation;

public enum ParamType {
	CONSTANT, VARIABLE
}
