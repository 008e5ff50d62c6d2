/*
 * Publishes the injected IRmiCore in an RMI registry that this process creates at startup, so
 * clients can look it up under the name rmiCore.
 */
package com.galtavia.mft.client.core.rmi;

import com.galtavia.mft.client.core.constant.Constant;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RmiServer {
    private static final Logger log = LogManager.getLogger(RmiServer.class);

    @Autowired
    private IRmiCore rmiCore;

    @PostConstruct
    public void init() throws Exception {
        // The registry must exist before the rebind; if the port is already taken, createRegistry
        // throws and the bean fails to initialize.
        LocateRegistry.createRegistry(Constant.RMI_PORT);
        Naming.rebind(String.format("rmi://localhost:%d/rmiCore", Constant.RMI_PORT), rmiCore);
        log.info("Start rmi server at port 2022");
    }
}
