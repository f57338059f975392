/*
 * Declares the ONU configuration operations that ONUHelper.getConfigure hands out: paired getters
 * and setters for LOID, GPON, EPON and ITMS authentication data, ITMS server settings, simulation
 * mode, VoIP and device information, plus calls to create, modify, delete and list WANs. Every
 * method declares IOException and InterruptedException, so callers must handle both an I/O failure
 * and thread interruption on each call. Setters report their outcome as a boolean, while the three
 * WAN changes return a Wan.ErrorNO code.
 */
package com.ralvivan.support.openapi.onu;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.io.IOException;
import java.util.ArrayList;

public interface IConfigure {
	boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException, InterruptedException;

	LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException;

	/**
	 * Takes the same LoidAuthInfo bean as setLoidAuthInfo and PrepareregisterConfig and returns
	 * only a boolean; finer-grained states come from getLoidAuthStatus and getRegisterStatus.
	 */
	boolean register(LoidAuthInfo info) throws IOException, InterruptedException;

	LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException;

	GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException;

	/**
	 * Returns the abstract AcsRegStatus.RegisterProcess, whose public registerState holds the fine
	 * state and whose getRegisterProcess gives the coarse stage.
	 */
	AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException;

	boolean setGPONAuthInfo(GponAuthInfo info) throws IOException, InterruptedException;

	GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException;

	boolean setEponAuthInfo(EponAuthInfo info) throws IOException, InterruptedException;

	EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException;

	EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException;

	/**
	 * Modify, create and delete each take a whole Wan bean and return a Wan.ErrorNO code rather
	 * than the boolean the setters use.
	 */
	Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException;

	Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException;

	ArrayList<Wan> getWans() throws IOException, InterruptedException;

	Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException;

	boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException;

	OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException;

	boolean setItmsConfig(ItmsConfig config) throws IOException, InterruptedException;

	ItmsConfig getItmsConfig() throws IOException, InterruptedException;

	boolean setItmsAuthInfo(ItmsAuthInfo info) throws IOException, InterruptedException;

	ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException;

	ItmsStatus getItmsStatus() throws IOException, InterruptedException;

	DeviceInfo getDeviceInfo() throws IOException, InterruptedException;

	boolean PrepareregisterConfig(LoidAuthInfo info) throws IOException, InterruptedException;

	OpticalPower getOpticalPower() throws IOException, InterruptedException;

	boolean setVoIP(VoIP voIP) throws IOException, InterruptedException;

	VoIP getVoIP() throws IOException, InterruptedException;
}
