/*
 * Evaluates an arithmetic expression string with + - * /, ^ (power), ~ (root) and % by rewriting
 * the text step by step. Do normalizes the input once through CheckTExpression, then calls
 * doOperate repeatedly. Each call finds the innermost bracket pair that holds the first closing
 * bracket, performs one operation chosen by precedence, and doOperate1 writes the numeric result
 * back into the text. Operands and operator positions come from getVars, getOperates and the
 * indexOf helpers, which split on the DefaultVars characters. A leading minus is carried as the FU
 * marker until its operand is parsed.
 */
package org.renmenia.util;

import java.util.Arrays;

public class TExpression {

	   /**
	    * Marker put in place of a minus at the start of an expression so that getVars does not
	    * split on it; doOperate1 turns it back into "-" before parsing.
	    */
	   public static final String FU = "GXFU";
	   /**
	    * The escaped forms are regex patterns for replaceAll and replaceFirst, and operate
	    * compares its operator argument against these same strings.
	    */
	   public static final String ADD = "\\+";        	//加，分隔符
	   public static final String DECREASE = "\\-";   	//减，分隔符
	   public static final String MULTIPLY = "\\*"; 	//乘，分隔符
	   public static final String POWER = "\\^";		    //乘方，分隔符
	   /**
	    * /, ~ and % are not regex metacharacters, so they stay unescaped.
	    */
	   public static final String DIVIDE = "/";		    //除，分隔符
	   public static final String SQRT = "~";			//开方，分隔符
	   public static final String RBRACKET = "\\)";	//反括号，分隔符
	   public static final String LBRACKET = "\\(";	//正括号，分隔符
	   public static final String PERCENT = "%";
	   public static final String[] DefaultVars =  {"+" ,"-", "*", "/", "^", "~"};
	 /**
	  * 重新合并数组
	  * @param inta
	  * @param intb
	  * @return
	  */
	   private static int[] addAll(int[] inta, int[] intb){
		  		int i = 0;
		  		// The result holds inta followed by intb; two empty inputs give an empty array.
		  		int[] rlt = new int[inta.length + intb.length];
		  		for(i = 0; i < inta.length + intb.length; i++){
		  			if(i < inta.length){
		  				rlt[i] = inta[i];
		  			}else{
		  				rlt[i] = intb[i - inta.length];
		  			}
		  		}
		  		return rlt;
	    }
	  

	 /**
	  * 检查是否正确存在括号或者使用括号不当。
	  * @return true或者false
	  */
	  private static boolean CheckBracket(String inputStr){
		  boolean bln = true;
		  int[] lbracket;
		  int[] rbracket;
		  // Equal counts of "(" and ")" are checked first, because the pairing loop below indexes
		  // both arrays with the same i.
		  if(SubStrCount(inputStr, "(") != SubStrCount(inputStr, ")")){
		      bln = false;
		  }
		  if(bln){
			  
			  lbracket = indexOf(inputStr, "(");
			  rbracket = indexOf(inputStr, ")");

			  int len = lbracket.length;
			  // Pairs the i-th "(" with the i-th ")" by position. For ")(", lbracket is [1] and
			  // rbracket is [0], so the result is false; "(()())" passes.
			  for(int i = 0; i < len; i++)
			      bln &= (lbracket[i] < rbracket[i]);
		  
		  	  return bln;
		  }else{
			  return bln;
		  }
	  }
	  /**
	   * 表达式有效性检查
	   * @param inputStr
	   * @return
	   * @throws Exception
	   */
	    private static String CheckTExpression(String inputStr)throws Exception{
	    	
		  inputStr = Trim(inputStr);
		  // Spaces are removed, then each % becomes a division by 100, so "50%" turns into
		  // "50/100".
		  inputStr = inputStr.replaceAll(PERCENT, "/100");  //将百分比转化成其它形式
		  
		  if(!CheckBracket(inputStr)){
		    	throw new Exception("括号没有匹配或者使用不当，请检查！");
		   }
		  // Runs after the bracket check, so empty "()" pairs disappear and adjacent groups such
		  // as "(1+2)(3)" become "(1+2)*(3)".
		  inputStr = TrimBracket(inputStr);
		  
		  //如果开头是负号，替换为FU标记
		  if(inputStr.substring(0, 1).equals("-")) inputStr = new StringBuffer(FU).append(inputStr.substring(1, inputStr.length())).toString();
		         
		    
			// These leading-character checks need a non-empty string. A leading * or / is dropped,
			// and a leading ~ or ^ is rejected.
			if(inputStr.substring(0, 1).equals("-")){      //如果开头是负号
				inputStr = inputStr.substring(1, inputStr.length());
			}else if(inputStr.substring(0, 1).equals("*")  || inputStr.substring(0, 1).equals("/")){  //如果开头是乘除号
				inputStr = inputStr.substring(1, inputStr.length());
			}else if(inputStr.substring(0, 1).equals("~")){
				throw new Exception("～符号不能用在公式开头的位置！");
			}else if(inputStr.substring(0, 1).equals("^")){
				throw new Exception("∧符号不能用在公式开头的位置！");
			}
	  
	  return inputStr;
	}
    /**
     * 开始执行表达式，找到第一个()，循环到最内层，再向上逐层处理，最后返回字符串结果。
     * @param expression
     * @param flag 是否输出每一步的中间结果
     * @return
     * @throws Exception
     */
    public static String Do(String expression, boolean flag)throws Exception{
               
  	    String rlts = CheckTExpression(expression);
	  		String[] vars = getVars(rlts, DefaultVars); //范围，TExpression.FU
	  		int i = 0;
	  		// getVars always returns at least one element, so the loop ends through the numeric
	  		// check below or after 10000 rounds.
	  		while(vars.length != 0 && i < 10000){
	  			i++;
	  			rlts = doOperate(rlts);
	  			if(flag) System.out.println(rlts);
	   			vars = getVars(rlts, DefaultVars); //范围，TExpression.FU
	   			// Stops as soon as the text without brackets parses as a number; for example
	   			// "((185.0))" yields "185.0".
	   			if(!isNaN(TrimAllBracket(rlts))) {
	   				rlts = TrimAllBracket(rlts);
	   				break;
	   			}
	  		}    		
    		rlts = TrimAllBracket(rlts);
  		return rlts;
    }
    /**
     * 在最内层括号中按优先级执行一次运算，返回替换后的表达式。
     * @param inputStr
     * @return
     * @throws Exception
     */
    private static String doOperate(String inputStr)throws Exception{
    	  String  leftRLT = "", rightRLT = "", rlt = inputStr;
		  String[] vars;
		  String[] ops;
		  // Both position lists come back sorted in ascending order.
		  int[] rkfs = indexOf(rlt, new String[]{")"});   //得到右括号位置列表:
		  int[] lkfs = indexOf(rlt, new String[]{"("});   //得到左括号位置列表:
		      
		      
		      if (rkfs.length != 0) {
		    	  // The innermost pair is the first ")" with the last "(" before it. For
		    	  // "(1+(2*3))", lkfs is [0,3] and rkfs is [7,8], so containsLkf is 3 and the
		    	  // contents are "2*3".
		    	  int firstRkf = rkfs[0]; // 获取第一个右括号
			      int containsLkf = lkfs[0];  	  
			      for(int i = 1; i < lkfs.length; i++){		    	  		
			    	  if(lkfs[i] > firstRkf) break;
			    	  		containsLkf = lkfs[i];
			      }
			      // Text outside the pair is kept so the result can be spliced back in place of
			      // the whole bracket.
			      leftRLT = rlt.substring(0, containsLkf);   		//获取左半部分，不包含左括号
			      rightRLT = rlt.substring(firstRkf + 1, rlt.length()); //获取右半部分，不包含右括号
			      rlt = rlt.substring(containsLkf + 1, firstRkf); 	//进入括号中，进行运算
		      }else{
		    	  leftRLT = ""; rightRLT = "";
		    	  rlt = inputStr;
		      }
		  
		  // Re-normalizes the contents so that a minus at their start becomes the FU marker.
		  rlt = CheckTExpression(rlt);
		  // vars[k] and vars[k+1] are the operands on either side of ops[k].
		  vars = getVars(rlt, DefaultVars); //范围，TExpression.FU
		  ops = getOperates(rlt, DefaultVars);
		  // Precedence order: ^ and ~ first, whichever appears first, then * and / by position,
		  // then + and - by position. Only one operation is done per call.
		  if ( 
				(rlt.indexOf("^") != -1 && rlt.indexOf("~") == -1) || 
				(rlt.indexOf("^") != -1 && rlt.indexOf("~") != -1 && rlt.indexOf("^") < rlt.indexOf("~"))
				){
			  
			  int index = indexOf(ops,"^");
			  String op = POWER; //乘方运算
			  rlt = doOperate1(rlt,vars[index],vars[index+1],op);
			  // The result gets extra parentheses, so the next round sees it as its own bracket;
			  // once no operator is left inside, the else branch strips the brackets.
			  rlt = new StringBuffer("(").append(rlt).append(")").toString();
			  
		  }else if ( 
					(rlt.indexOf("~") != -1 && rlt.indexOf("^") == -1) || 
					(rlt.indexOf("~") != -1 && rlt.indexOf("^") != -1 && rlt.indexOf("~") < rlt.indexOf("^"))
					){
			  
				  int index = indexOf(ops,"~");
				  String op = SQRT; //开方运算
				  // The root index becomes the exponent 1/value2 in operate, so zero is rejected.
				  if ( !isNaN(vars[index+1]) && Double.parseDouble(vars[index+1]) == 0 )
					  throw new Exception("【严重错误】:开方数不能为零");
				  rlt = doOperate1(rlt,vars[index],vars[index+1],op);
				  rlt = new StringBuffer("(").append(rlt).append(")").toString();
			  
		  }else if ( 
				(rlt.indexOf("*") != -1 && rlt.indexOf("/") == -1) || 
				(rlt.indexOf("*") != -1 && rlt.indexOf("/") != -1 && rlt.indexOf("*") < rlt.indexOf("/"))
				){
			  
				  int index = indexOf(ops,"*");
				  String op = MULTIPLY; //乘运算
				  rlt = doOperate1(rlt,vars[index],vars[index+1],op);
				  rlt = new StringBuffer("(").append(rlt).append(")").toString();
			  
		  }else if ( 
					(rlt.indexOf("/") != -1 && rlt.indexOf("*") == -1) || 
					(rlt.indexOf("/") != -1 && rlt.indexOf("*") != -1 && rlt.indexOf("/") < rlt.indexOf("*"))
					){
			  
				  // In "200-600/40", ops is ["-","/"], so index is 1 and the operands are
				  // vars[1]="600" and vars[2]="40"; the contents become "(200-15.0)".
				  int index = indexOf(ops,"/");
				  if ( !isNaN(vars[index+1]) && Double.parseDouble(vars[index+1]) == 0 )
					  throw new Exception("【严重错误】:除数为零");
				  String op = DIVIDE; //除运算
				  rlt = doOperate1(rlt,vars[index],vars[index+1],op);
				  rlt = new StringBuffer("(").append(rlt).append(")").toString();
			  
		  }else if (
					(rlt.indexOf("+") != -1 && rlt.indexOf("-") == -1) || 
					(rlt.indexOf("+") != -1 && rlt.indexOf("-") != -1 && rlt.indexOf("+") < rlt.indexOf("-"))
					){
			  
				  int index = indexOf(ops,"+");
				  String op = ADD; //加运算
				  rlt = doOperate1(rlt,vars[index],vars[index+1],op);
				  rlt = new StringBuffer("(").append(rlt).append(")").toString();
			  
		  }else if ( 
					(rlt.indexOf("-") != -1 && rlt.indexOf("+") == -1) || 
					(rlt.indexOf("-") != -1 && rlt.indexOf("+") != -1 && rlt.indexOf("-") < rlt.indexOf("+"))
					){
			  
				  int index = indexOf(ops,"-");
				  String op = DECREASE; //减运算
				  rlt = doOperate1(rlt,vars[index],vars[index+1],op);
				  rlt = new StringBuffer("(").append(rlt).append(")").toString();
			  
		  }else{
		      rlt = TrimAllBracket(rlt);
		  }
		  // Splices the rewritten contents back between the untouched left and right parts.
		  return new StringBuffer(leftRLT).append(rlt).append(rightRLT).toString();
    }
    /**
     * 使两个运算数和运算符结合在一块，用()括起来，然后再去除变量中的正号和括号，再替换运算数，用括号括起来，给下次处理。
     */
    private static String doOperate1(String rlt,String operand1, String operand2,String op)throws Exception{
            // The operator arrives in regex form, so this string is a pattern that matches the
            // literal operand text, including any FU marker, for replaceFirst below.
            String tmp = new StringBuffer(operand1).append(op).append(operand2).toString(); //组装成 “○ + ○”
		    if(operand1.indexOf(FU) != -1) operand1 = operand1.replaceAll(FU,"-");  //将负号标记还原为负号
		    if(operand2.indexOf(FU) != -1) operand2 = operand2.replaceAll(FU,"-");
		    //以下为对运算数的合法性检查
		    if(!isNaN(operand1) && !isNaN(operand2)){         //确认只为数字,(参数是字符串)
			    // The first match is replaced by the double result, e.g. "600/40" by "15.0".
			    rlt = rlt.replaceFirst(tmp, new StringBuffer().append(operate(operand1, operand2, op)).toString());
		    }else{
			    // The error text removes the backslashes from the regex form of the operator.
			    throw new Exception(new StringBuffer("运算数不是数字：").append(operand1).append(op.replaceAll("\\\\", "")).append(operand2).toString());
		    }
		    rlt = new StringBuffer("(").append(rlt).append(")").toString();
		    return rlt;
    }
    /**
     * 遍历所有符号，找到第一个符号，然后从第二个符号找到第二个符号，如果两个位置相同，则抛出异常。
     * @param values
     * @param FromIndex
     * @return
     * @throws Exception
     */
    private static int getMin(int[] values, int FromIndex) throws Exception{
		    // Returns the smallest value from FromIndex onward and throws if a value equal to the
		    // current minimum repeats, unless it is Integer.MAX_VALUE. On the sorted array built
		    // by indexOf, this is simply values[FromIndex].
		    int rlt = values[FromIndex];
		    for (int i = FromIndex + 1; i < values.length; i++){
                if ( values[i] < rlt ) 
                    rlt = values[i];
                else if ( (values[i] == rlt) && (values[i] != Integer.MAX_VALUE)){
                	
                	throw new Exception("数组中存在相等的值，无法进行取最小值的运算。"); 
                }
		    }
		    return rlt;
    }
    /**
     * 获取所运算符
     * @param inputStr
     * @param sign
     * @return
     * @throws Exception
     */
    private static String[] getOperates(String inputStr, String[] sign) throws Exception{
            int[] is = indexOf(inputStr, sign);
            String[] rlt = new String[is.length];
            for (int i = 0; i < is.length; i++){
                // Each position holds a one-character operator; "3+4*5" gives ["+","*"].
                rlt[i] = inputStr.substring(is[i], is[i]+1);
            }
            return rlt;
    }
    /**
     * 得到所有变量
     * @param inputStr
     * @param sign
     * @return
     * @throws Exception
     */
    private static String[] getVars(String inputStr, String[] sign) throws Exception{
            // Brackets are removed first so that positions refer to the bracket-free text.
            inputStr = inputStr.replaceAll(LBRACKET, "");
            inputStr = inputStr.replaceAll(RBRACKET, "");
            int[] is = indexOf(inputStr, sign);
            // With no operator present, the whole string is the single operand.
            if(is.length == 0){
                return new String[]{inputStr};
            }
            String[] rlt = new String[is.length + 1];
            // Cuts between successive operator positions: "3+4*5" has positions [1,3] and gives
            // ["3","4","5"].
            for (int i = 0; i < is.length + 1; i++){
                if (i == 0) rlt[i] = inputStr.substring(0, is[i]);
                else if (i == is.length) rlt[i] = inputStr.substring(is[i - 1] + 1, inputStr.length());
                else rlt[i] = inputStr.substring(is[i-1] + 1, is[i]);
            }
            return rlt;
    }
    /**
     * 得到indexOf，例如找到括号在虚拟表达式中的位置
     * @param inputStr
     * @param objToFind
     * @return
     */
    private static int[] indexOf(String inputStr, String objToFind){
            int index = 0, i = 0;
            // The array is sized by SubStrCount and filled with literal String.indexOf matches;
            // each search resumes one character past the previous hit.
            int[] rtn = new int[SubStrCount(inputStr, objToFind)];
            while(inputStr.indexOf(objToFind, index) != -1){
                rtn[i] = inputStr.indexOf(objToFind, index);
                index = rtn[i] + 1;
                i++;
            }
            return rtn;
    }
    /**
     * 依次获取运算符
     * @param inputStr
     * @param objToFind
     * @return
     * @throws Exception
     */
    private static int[] indexOf(String inputStr, String[] objToFind) throws Exception{
            int[] tmp = new int[0];
            int i = 0;
            for(i = 0; i < objToFind.length; i++){
                // Positions of all signs are concatenated, then sorted so that operators are
                // listed from left to right.
                tmp = addAll(tmp, indexOf(inputStr, objToFind[i]));
            }
            Arrays.sort(tmp);
            int[] rtn = new int[tmp.length];
            for(i = 0; i < rtn.length; i++){
                rtn[i] = getMin(tmp, i);
            }
            return rtn;
    }
    /**
     * 和indexOf功能一样，只不过是针对一维数组的。
     * @param arr
     * @param objToFind
     * @return
     */
    private static int indexOf(String[] arr, String objToFind){
            int i = 0;
            for (i = 0; i < arr.length; i++){
                if (objToFind.equals(arr[i]))
                    return i;
            }
            // -1 when no element equals objToFind; otherwise the first matching index.
            return -1;
    }
    /**
     * 是否数字
     */
    private static boolean isNaN(String inputStr){
            // Returns true when the text is not a number: null, empty, or rejected by
            // Double.parseDouble. Callers use !isNaN to mean numeric.
            if(inputStr == null || inputStr.length() == 0) return true;
            try{
                Double.parseDouble(inputStr);
            }catch(NumberFormatException e){
                return true;
            }
            return false;
    }
    /**
     * 执行运算
     * @param operand1
     * @param operand2
     * @param operators
     * @return
     * @throws Exception
     */
    private static double operate(String operand1, String operand2, String operators)throws Exception{
            double value1 = Double.parseDouble(operand1);
            double value2 = Double.parseDouble(operand2);
            double rltDbl = 0;
            
            // operators must be one of the constants above, compared as strings; any other value
            // leaves the result 0.
            if(operators.equals(ADD)){  //加法运算
                rltDbl = value1 + value2;
            }else if (operators.equals(DECREASE)){ //减法运算
                rltDbl = value1 - value2;
            }else if (operators.equals(MULTIPLY)){ //乘法运算
                rltDbl = value1 * value2;
            }else if (operators.equals(DIVIDE)){ //除法运算
                rltDbl = value1 / value2;
            }else if (operators.equals(SQRT)){ //开方运算
                // a~b is the b-th root of a: 8~3 gives Math.pow(8, 1/3.0), about 2.
                rltDbl = Math.pow(value1, 1 / value2);
            }else if (operators.equals(POWER)){ //乘方运算
                rltDbl = Math.pow(value1, value2);
            }
            return rltDbl;
    }
    /**
     * 统计子串在字符串中出现的次数
     * @param inputStr
     * @param counter
     * @return
     */
    private static int SubStrCount(String inputStr, String counter){
	       	int i = 0;
	    	// Counts by deleting every match and measuring how much shorter the text gets, which
	    	// equals the count for one-character counters; the escapes make regex metacharacters
	    	// in counter match literally.
	    	inputStr = Trim(inputStr);
	    	i = inputStr.length();
	    	counter = counter.replaceAll(ADD, "\\\\+");
	    	counter = counter.replaceAll(DECREASE, "\\\\-");
	    	counter = counter.replaceAll(MULTIPLY, "\\\\*");
	    	counter = counter.replaceAll(POWER, "\\\\^");
	    	counter = counter.replaceAll(LBRACKET, "\\\\(");
	    	counter = counter.replaceAll(RBRACKET, "\\\\)");
	    	i -= inputStr.replaceAll(counter, "").length();
    		return i;
    }   
    
    private static String Trim(String inputStr){
    		String rtn = "";
    		// Only spaces are removed, not other whitespace.
    		rtn = inputStr.replaceAll(" ", "");
    		return rtn;
    }
    private static String TrimAllBracket(String inputStr){
    		String rtn = inputStr;
    		rtn = rtn.replaceAll(LBRACKET, "");
    		rtn = rtn.replaceAll(RBRACKET, "");
    		return rtn;
    }
    private static String TrimBracket(String inputStr){
    		String rtn = inputStr;
    		rtn = rtn.replaceAll("\\(\\)", "");
    		rtn = rtn.replaceAll("\\)\\(", "\\)\\*\\(");
    		return rtn;
    }
    
    /**
     * Evaluates the sample, printing each intermediate step, then prints testStr to standard
     * error; if evaluation throws, testStr still holds the input.
     */
    static public void main(String[] args){
    	String testStr = "((-1-2%*3^(4)~2/1)(7+8)-9)()";
    	testStr ="150*(200-600/40)*12+14*3-55+76+23/3+5+5";
    	try{
    		testStr = new TExpression().Do(testStr, true);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	System.err.println(testStr);
    }
}
