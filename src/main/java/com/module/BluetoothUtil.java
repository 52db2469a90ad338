package com.module;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
        mBTAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        mIsScan = false;
    }
    /**
     * The timeout argument is never read; the scan runs until stopScanBleDevice is called. A call
     * while a scan is running returns at once.
     */
    public void scanBLEDevice(int timeout){
        if(mIsScan)
            return;
        if (!mBTAdapter.isEnabled()) {
            mBTAdapter.enable();
        }
        mIsScan = true;
        mBTAdapter.getBluetoothLeScanner().startScan(mScanCallback);
    }
}
