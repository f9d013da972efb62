package hob.hlc;

/**
 * Interface that has to be implemented to get receiving data
 * from the server class.
 *
 */
public interface ReceivingDataListener
{

/**
 * Method that is called when data was received. The
 * received data can be get by this object.
 *
 * @param pbyBuff the received data as byte array.
 */
    public void dataReceived(byte[] pbyBuff);


/**
 * Method to set the maximum value of blocks to receive
 * in order to update a JProgressBar.
 *
 * @param iMaximum maximum value of blocks to receive
 */
    public void setMaximum(int iMaximum);

/**
 * Method to set the actual progress value in order to update
 * a JProgressBar.
 *
 * @param iValue actual progress value
 * @return boolean that indicates whether the object want to cancel
 *                 to receive the data.
 */
    public boolean setProgress(int iValue);

/**
 * Method that is called when during receiving the data an
 * exception occurs.
 *
 * @param e occured exception
 */
    public void exceptionOccured(Exception e);
}
