package com.example.smartshop;

import org.junit.After;
import org.junit.Before;

import shopserver.ShopServer;

/**
 * A test that starts from the stand-in server with the Setup row and master data stored, and with
 * no FileProvider roots of an earlier test.
 */
abstract class ShopTest {
    ShopServer server;

    @Before
    public void startShop() throws Exception {
        server = Shop.startServer();
        Shop.storeSetupAndMasterData(server);
        Shop.forgetFileProviderRoots();
    }

    @After
    public void stopShop() {
        server.stop();
        Shop.forgetFileProviderRoots();
    }
}
