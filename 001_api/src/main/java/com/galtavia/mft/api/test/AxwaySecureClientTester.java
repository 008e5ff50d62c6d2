/*
 * Base test class that prints a banner with the current test method's name before and after each
 * test, using JUnit's TestName rule.
 */
package com.galtavia.mft.api.test;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;

/**
 * Test methods run in ascending order of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AxwaySecureClientTester {
	
	protected final String TRANSFER_CONFIG_PATH = "";
	
	@Rule 
	public TestName test= new TestName();
	
	@Before
	public void beforeTest(){
		
	  System.out.println("=============  Testing Function [" + test.getMethodName() + "] =============");
	}
	
	@After
	public void afterTest(){
	  System.out.println("=============  Testing Function End [" + test.getMethodName() + "] =============");		
	}

}
