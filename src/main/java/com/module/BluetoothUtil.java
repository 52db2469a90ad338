package com.module;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

public class BluetoothUtil  {
    BluetoothManager mBTManager;
    public BluetoothAdapter mBTAdapter;
    public ScanCallback mScanCallback;
    Context mContext;
    boolean mIsScan = false;

    public BluetoothUtil(Context context, ScanCallback callback){
        mContext = context;
        mBTAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mScanCallback = callback;
        mIsScan = false;
    }

    /**
     * Stops the scan started by scanBLEDevice on the same callback and clears the flag, so a later
     * scanBLEDevice call can start a new scan.
     */
    public void stopScanBleDevice(){
        BluetoothLeScanner scanner = mBTAdapter.getBluetoothLeScanner();
        if (scanner != null)
            scanner.stopScan(mScanCallback);
        mIsScan = false;
    }
    /**
     * The timeout argument is never read; the scan runs until stopScanBleDevice is called. A call
     * while a scan is running returns at once. While the radio is still turning on there is no
     * scanner yet, so the call starts nothing and can be made again.
     */
    public void scanBLEDevice(int timeout){
        if(mIsScan)
            return;
        if (!mBTAdapter.isEnabled()) {
            mBTAdapter.enable();
        }
        BluetoothLeScanner scanner = mBTAdapter.getBluetoothLeScanner();
        if (scanner == null)
            return;
        mIsScan = true;
        scanner.startScan(mScanCallback);
    }
}
