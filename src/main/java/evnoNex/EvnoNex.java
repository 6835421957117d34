/*
 * Fixed-point trigonometry and square root on a scale of 2 to the power nrOfDecimals: the
 * constructor fills a quarter-wave cosine table, cos and sin fold any index into that quarter by
 * quadrant, and sqrt runs Newton steps on the same scale.
 */
package evnoNex;

public class EvnoNex 
{
   private int[] cosTable;
   private int nrOfDecimals;
   
   public EvnoNex(int fourierLength, int nd)
   {
      nrOfDecimals = nd;
      initCos(fourierLength);
   }
   
   private void initCos(int N)
   {
      // Holds N/4+1 entries so that index N/4, where the cosine is zero, is included.
      cosTable = new int[(N/4)+1];

      int factor = 1 << nrOfDecimals;
      
      for(int k=0; k<=N/4; k++)
      {
         cosTable[k]=(int)Math.round(Math.cos((float)((2.0*Math.PI*(float)k)/N))*factor);
      }
   }
   
   public int cos(int k, int N)
   {
      // Quadrant of k within the period; e.g. N=16, k=5 gives 20/16=1, index 5%4=1 mirrored to 3,
      // and cos(67.5°) negated is cos(112.5°).
      int cadran = ((k<<2)/N) & 0x03;
      
      int n = N/4;
      int index = k%n;
      if(cadran==1 || cadran==3)
      {
         index = n - index;
      }
      // The stride lets a table built for a larger length serve an N dividing it; a table for 16
      // called with N=8 reads every second entry.
      index *= (cosTable.length-1)/n;
      
      int res = cosTable[index];
      if(cadran==1 || cadran==2)
      {
         res = -res;
      }
      return res;
   }
   
   public int sin(int k, int N)
   {
      int cadran = ((k<<2)/N) & 0x03;
      
      int n = N/4;
      // Reads the cosine of the complementary angle, so k=0 lands on entry n, which holds zero.
      int index = n-(k%n);
      if(cadran==1 || cadran==3)
      {
         index = n - index;
      }
      index *= (cosTable.length-1)/n;
      
      int res = cosTable[index];
      if(cadran==2 || cadran==3)
      {
         res = -res;
      }
      return res;      
   }
   
   public long sqrt(long n)
   {
      long res = 1;
      
      //fast checks
      if (n==0)
      {
         res = 0;
      }
      else
      {
         if (n!=1)
         {
            final int exactIterations = 10;
            final int approxIterations = 100;
                    
            res = n>>1;
            int i=0;
            
            for(;i<exactIterations; i++)
            {
               if(res==0) return 0;
               // Newton step toward the root of n shifted by nrOfDecimals; with 8 decimals, n=1024
               // (4.0) converges to 512 (2.0).
               res = ((n<<nrOfDecimals)/(res))+res;
               res >>= 1;
            }
            
            {
               int precision = 1 << nrOfDecimals;
               
               //keeps iterating until two successive estimates are equal
               for(;i<approxIterations && precision > (precision >> 2); i++)
               {
                  long oldRes = res;
                  
                  if(res==0) return 0;
                  res = ((n<<nrOfDecimals)/(res))+res;
                  res >>= 1;
                  
                  precision = (int)(oldRes - res);
                  if(precision < 0)
                  {
                     precision = -precision;
                  }                  
               }                              
            }
         }
      }
      
      return res;
   }
}
