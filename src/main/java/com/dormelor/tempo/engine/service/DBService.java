/*
 * Triggers database setup and teardown operations on the workstation through its /DBService REST
 * resource. Each method sends a GET with no body to one sub-path (createTable, createDB, dropDB or
 * cleanDB) and returns the response text unchanged. Any exception, error statuses included, is
 * wrapped in a TempoEngineException naming this class. No JSON is exchanged, so no Gson instance
 * is kept.
 */
package com.dormelor.tempo.engine.service;

import com.sun.jersey.api.client.WebResource;
import com.dormelor.tempo.engine.exception.TempoEngineException;

public class DBService {

	TempoWorkstationService tempoWorkstationService;
	WebResource service;
	String path = "/DBService";

	private static DBService instance = null;

	private DBService() {

		tempoWorkstationService = new TempoWorkstationService();
	}

	/**
	 * Built on the first call and reused afterwards, so all callers share one
	 * TempoWorkstationService.
	 */
	public static DBService getInstance() {

		if (instance == null) {
			instance = new DBService();
		}
		return instance;
	}

	public String createTables() throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/createTable");
			String dbResponse = service.get(String.class);
			return dbResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String CreateDatabase() throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/createDB");
			String dbResponse = service.get(String.class);
			return dbResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	/**
	 * Like the other methods, this is a plain GET; only the sub-path decides what the server does.
	 */
	public String DropDatabase() throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/dropDB");
			String dbResponse = service.get(String.class);
			return dbResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}

	public String cleanDB() throws TempoEngineException {
		try {
			service = tempoWorkstationService.getWebResource(path).path("/cleanDB");
			String dbResponse = service.get(String.class);
			return dbResponse;
		} catch (Exception e) {
			throw new TempoEngineException(getClass().getName(), e);
		}
	}
}
