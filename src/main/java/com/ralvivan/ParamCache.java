/*
 * Holds four BoundedCache instances, each constructed with 256, and a SolverVariable array of 32
 * slots that start null, all as public fields shared by any holder of this object.
 */
package com.ralvivan;

public class ParamCache {  
	
	public Cache<Frames.Frame> frameCache = new BoundedCache<Frames.Frame>(256);
	public Cache<LinearRow> counterCache = new BoundedCache<LinearRow>(256);
	public Cache<SolverVariable> variableCache = new BoundedCache<SolverVariable>(256);
	public Cache<SolverVariable.SolverVariableInfo> variableInfoCache = new BoundedCache<SolverVariable.SolverVariableInfo>(256);
	
    public SolverVariable[] variables = new SolverVariable[32];  
    private static final int BUFFER_SIZE = 4096;
}
