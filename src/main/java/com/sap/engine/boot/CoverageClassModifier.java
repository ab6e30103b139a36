/*
 * Instruments class bytes for coverage tracing. modify parses a class, and for each accepted class
 * that is not an interface, registers every method that has code in ModificationFactory.nameTree
 * to get an index. It then hands the method to CoverageMethodModifier together with a
 * constant-pool reference to CoverageTracer.methodStart(int) and serializes the class back to
 * bytes. getInfoFor returns the same class and method names without changing anything. The parser,
 * serializer and instruction buffer belong to the instance and are shared between calls, so their
 * use is synchronized on this.
 */
package com.sap.engine.boot;

import com.sap.engine.library.bytecode.cf.CFFactory;
import com.sap.engine.library.bytecode.cf.CFParser;
import com.sap.engine.library.bytecode.cf.CFSerializer;
import com.sap.engine.library.bytecode.cf.CPInfo;
import com.sap.engine.library.bytecode.cf.ClassFile;
import com.sap.engine.library.bytecode.cf.CodeAttribute;
import com.sap.engine.library.bytecode.cf.Instruction;
import com.sap.engine.library.bytecode.cf.LocalVariable;
import com.sap.engine.library.bytecode.cf.MemberInfo;
import com.sap.engine.library.bytecode.cf.MethodInfo;

import java.io.IOException;

public class CoverageClassModifier
{
	protected static String S_TRACER = "com/sap/engine/boot/CoverageTracer";

	private final CFFactory factory;
	private final CFParser parser;
	private final CFSerializer serializer;
	private final CoverageMethodModifier methodModifier = new CoverageMethodModifier();
	/**
	 * Scratch array reused for every method passed to modifyMethod.
	 */
	private Instruction[] instruction = new Instruction[65536];
	private LocalVariable[] lv;
	
	public CoverageClassModifier()
	{
		factory = CFFactory.getThreadLocalInstance();
		parser = factory.createCFParser();
		serializer = factory.createCFSerializer();
		lv = new LocalVariable[5];
		for (int i = 0; i<lv.length; i++)
			lv[i] = factory.createLocalVariable(i);
	}

	/**
	 * Returns null for interfaces; otherwise row 0 holds the dotted class name and row 1 holds one
	 * name plus descriptor per method, such as main([Ljava/lang/String;)V.
	 */
	public synchronized String[][] getInfoFor(byte[] classData) throws IOException {
		String[][] res = new String[2][];
		ClassFile cf = this.parser.parse(classData, null);

		if (cf.isInterface()) {
			return null;
		}

		MethodInfo[] methods = cf.getMethodsArray();
		String className = cf.getName().replace('/', '.');
		res[0] = new String[1];
		res[0][0] = className;
		res[1] = new String[methods.length];
		for(int i=0; i<methods.length; i++) {
			MethodInfo m = methods[i];			
			res[1][i] = ((MemberInfo) m).getName() + ((MemberInfo) m).getDescriptor();
		}

		return res;
	}
	
	public byte[] modify(byte classData[], String className) throws IOException
	{
		ClassFile cf = null;
		synchronized (this)
		{
			// Parses early only when no name is given, so the accept check has a name; the parsed
			// class is then reused below instead of parsing twice. Rejected classes and interfaces
			// are returned as the same input array.
			if (className == null)
			{
				cf = parser.parse(classData, null);
				className = cf.getName();
			}
		}
		if (!ModificationFactory.accept(className))
			return classData;

		synchronized (this)
		{
			if (cf == null)
				cf = parser.parse(classData, null);
			if (cf.isInterface())
				return classData;
			
			modifyClass(cf);
			return serializer.serializeToByteArray(cf, null);
		}
	}

	private void modifyClass(ClassFile cf)
	{
		MethodInfo methods[] = cf.getMethodsArray();
		String className = cf.getName().replace('/', '.');
		CPInfo cpcTracer = cf.createCPInfoClass(S_TRACER);
		// 10 is the constant pool tag of a method reference
		CPInfo cpmMethodStart = cf.createCPInfoMemberRef(10, cpcTracer, "methodStart", "(I)V");
		int nMethods = methods.length;
		MethodInfo modifiedMethods[] = new MethodInfo[methods.length];
		int nModifiedMethods = 0;

		for (int i = 0; i < nMethods; i++)
		{
			MethodInfo m = methods[i];
			CodeAttribute ca = m.getCodeAttribute();

			boolean mustModify;
			if (ca == null)
				mustModify = false;
			else
				mustModify = true;

			if (mustModify)
			{
				int index = 0;
				// nameTree is reached statically through ModificationFactory and shared by all
				// modifier instances, so it is locked on its own rather than on this.
				synchronized (ModificationFactory.nameTree)
				{
					index = ModificationFactory.nameTree.add(className, ((MemberInfo) m).getName() + ((MemberInfo) m).getDescriptor());
				}
				methodModifier.modifyMethod(cf, m, index, instruction, cpmMethodStart);
				modifiedMethods[nModifiedMethods] = methods[i];
				nModifiedMethods++;
			}
		}
	}
}
