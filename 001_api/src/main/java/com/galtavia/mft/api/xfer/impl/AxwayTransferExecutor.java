/*
 * Wraps an AxwayTransferApi in a dynamic proxy so each interface call runs on a new worker thread
 * and the caller waits at most a configured timeout. The constructor reads the timeout in seconds
 * and stores it in milliseconds. getExecutor records the real target and returns the proxy. invoke
 * then starts a Worker and joins it, and either throws on timeout, rethrows what the target threw,
 * or returns the worker's result.
 */
package com.galtavia.mft.api.xfer.impl;

import com.galtavia.mft.api.common.IConst;
import com.galtavia.mft.api.common.MftUnitedApiErrorCode;
import com.galtavia.mft.api.config.TransferConfig;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.log.LoggerManager;
import com.galtavia.mft.api.xfer.AxwayTransferApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 用来加载{@link AxwayTransferApi}的代理处理类,动态代理{@link AxwayTransferApi}，设置{@link AxwayTransferApi}到现场超时时间，异常处理
 */

public class AxwayTransferExecutor implements InvocationHandler {

	public static Logger logger = LoggerManager.getLogger(AxwayTransferExecutor.class
			.getName());
	/**
	 * 请求超时时间
	 */
	private long requestTimeout;

	/**
	 * 实际的AxwayTransferApi
	 */
	private AxwayTransferApi axwayTransferApi;
	
	public AxwayTransferExecutor(){
		// The setting is in seconds, so a value of 30 gives 30000 ms; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		setRequestTimeout(Integer.valueOf(TransferConfig.getConfig(IConst.CONFIG_XFER_REQUEST_TIMEOUT))*1000);
	}

	public long getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(long requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	/**
	 * 获取代理
	 */
	public AxwayTransferApi getExecutor(AxwayTransferApi axwayTransferApi) {
		// All calls on this handler share this field, so calling getExecutor again redirects
		// proxies it already returned.
		this.axwayTransferApi = axwayTransferApi;
		return (AxwayTransferApi) Proxy.newProxyInstance(
				axwayTransferApi.getClass().getClassLoader(), axwayTransferApi
						.getClass().getInterfaces(), this);
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args)
			throws Throwable {
		Worker worker = new Worker(axwayTransferApi,method,args);
		worker.start();
		try {
			// With a timeout of 0, join waits without limit.
			worker.join(requestTimeout);
			// A worker still running has timed out; one that has ended passes on what the call
			// threw, or its result, null included.
			if (worker.isAlive()) {
				// The interrupt only asks the worker to stop, so the target call may keep running
				// after the exception is thrown.
				worker.interrupt();
				throw new MftUnitedApiException("AxwayTransferApi ["
						+ method.getName() + "] error, Worker Thread["
						+ Thread.currentThread().getId() + "] Timeout!");
			} else if (worker.getError() != null) {
				throw worker.getError();
			} else {
				return worker.getResult();
			}
		} catch (InterruptedException e) {
			// Reached when the calling thread is itself interrupted while waiting; the worker is
			// interrupted as well.
			worker.interrupt();
			throw new MftUnitedApiException(MftUnitedApiErrorCode.ERR_TRANSFER_EXEC,"AxwayTransferApi ["
					+ method.getName() + "] error, Worker Thread["
					+ Thread.currentThread().getId() + "] "+ (e.getMessage()==null?"":e.getMessage()));
		}
	}

	/**
	 * Runs one reflective call and keeps its return value or the target's exception, which the
	 * caller reads after join.
	 */
	private static class Worker extends Thread {
		private final AxwayTransferApi axwayTransferApi;
		private final Method method;
		private final Object[] args;
		private Object result;
		private Throwable error;

		public Object getResult() {
			return result;
		}

		public void setResult(Object result) {
			this.result = result;
		}

		public Throwable getError() {
			return error;
		}

		public Worker(AxwayTransferApi axwayTransferApi, Method method,
				Object[] args) {
			this.axwayTransferApi = axwayTransferApi;
			this.method = method;
			this.args = args;
		}

		public void run() {
			try {
				setResult(method.invoke(axwayTransferApi, args));
			} catch (IllegalArgumentException e) {
				// The first two reflection errors are only logged and leave result and error null,
				// so invoke returns null.
				logger.log(Level.WARNING,
						"Method " + method.getName() + " args "
								+ Arrays.toString(args), e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				logger.log(Level.WARNING,
						"Method " + method.getName() + " args "
								+ Arrays.toString(args), e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				logger.log(Level.WARNING,
						"Method " + method.getName() + " args "
								+ Arrays.toString(args), e);
				e.printStackTrace();
				// Unwraps the target's own exception so that invoke rethrows it unchanged.
				error = e.getCause();
			}
			logger.info("Thread  prepare to exit.");
		}
	}
}
